/*
 * Robolectric tests that drive the backup and restore, firmware update, forced update and malware
 * protection screens of the settings tab against the stub ApiServer. Most tests create an account
 * and a router through TestApp and seed JSON areas of that router. They then open HomeActivity
 * through Settings, tap into a screen, answer its dialogs and poll with TestApp.until until the
 * screen or the router's stored area reaches the expected state. Assertions read router.area(...)
 * directly, so they check what the app sent to the router and not only what it drew.
 * Settings.close runs after every test.
 */
package com.vallafen.gryphon.fragments.settings_details;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.stub.ShellApi;
import com.vallafen.gryphon.utils.DatabaseConnection;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Backup and restore, the firmware update, the forced update and malware protection. */
@RunWith(RobolectricTestRunner.class)
public class BackupAndFirmwareTest {

    @After
    public void close() {
        // Runs after every test, whether it passed or failed, so whatever Settings opened is
        // closed before the next test builds its own account.
        Settings.close();
    }

    /** The router gets back the settings of its backup. */
    @Test
    public void restore() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        JSONObject led = new JSONObject().put("night_time_led_settings", new JSONObject().put("enabled", true)
                .put("start_time", "09:00 PM").put("end_time", "06:00 AM"));
        // Seeds one finished backup for this router whose stored settings hold the night LED
        // schedule built above. backup_in_progress is false, so the screen has a completed backup
        // to show. The later check of the led area's start time is how the test tells that the
        // restore reached the router.
        router.area("backup").put("backup_in_progress", false).put("backups", new JSONArray().put(new JSONObject()
                .put("device_id", router.id).put("updatedAt", "2026-01-02T03:04:05.000Z")
                .put("settings", new JSONObject().put("led", led))));
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.llBackupAndRestore, "BackupAndRestoreFragment");
        // Waits up to 8 s for the last-backup label to begin with the last_Backup text, which
        // shows the seeded backup was read before Restore now is pressed.
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.lblLastBackupTime).startsWith(Settings.string(R.string.last_Backup)), 8000));

        Settings.click(home, R.id.lblRestoreNow);
        Settings.answerYes(Settings.string(R.string.confirmation_popup_to_restore_the_backup));
        // The restore gets a longer 20 s window before its success dialog must appear.
        assertTrue(TestApp.until(() -> Settings.dialog(Settings.string(R.string.data_restored_successfully)) != null, 20000));
        // The led area of the router now carries the start time that came from the backup's
        // settings.
        assertEquals("09:00 PM", router.area("led").getJSONObject("night_time_led_settings").getString("start_time"));
    }

    /** A backup is taken, shown with its time, then deleted. */
    @Test
    public void backUpAndDelete() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.llBackupAndRestore, "BackupAndRestoreFragment");

        Settings.click(home, R.id.lblBackUpNow);
        Settings.answerYes(Settings.string(R.string.confirmation_popup_to_take_the_backup));
        // optJSONArray guards the first reads, because the router's backup area may have no
        // backups key until the first backup lands. The check wants exactly one entry.
        assertTrue(TestApp.until(() -> router.area("backup").optJSONArray("backups") != null
                && router.area("backup").optJSONArray("backups").length() == 1, 10000));
        // once the backup ends, the screen opened again shows its time
        assertTrue(TestApp.until(() -> home.findViewById(R.id.frmBackArrow).isShown(), 10000));
        // Going back and tapping the row again builds the screen anew, so its label reflects the
        // backup that now exists.
        Settings.click(home, R.id.frmBackArrow);
        Settings.tap(home, R.id.llBackupAndRestore, "BackupAndRestoreFragment");
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.lblLastBackupTime).startsWith(Settings.string(R.string.last_Backup)), 8000));

        Settings.click(home, R.id.imgDeleteBackup);
        Settings.answerYes(Settings.string(R.string.are_you_sure_you_want_to_delete_the_backup));
        assertTrue(Settings.alert(Settings.string(R.string.backup_deleted_successfully)));
        // The key must still exist after the delete, with a length of 0, since getJSONArray fails
        // on a missing key.
        assertEquals(0, router.area("backup").getJSONArray("backups").length());
    }

    /** A router that stops answering during a backup gives the screen back. */
    @Test
    public void backupPollRefusedFreesTheScreen() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        // With backup_in_progress left true and no backups, the stub keeps reporting a running
        // backup, so after Back up now the screen stays in its loading state and keeps polling.
        router.area("backup").put("backup_in_progress", true).put("backups", new JSONArray());
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.llBackupAndRestore, "BackupAndRestoreFragment");
        // Lets queued work from opening the screen finish before the button is clicked.
        TestApp.settle();

        Settings.click(home, R.id.lblBackUpNow);
        Settings.answerYes(Settings.string(R.string.confirmation_popup_to_take_the_backup));
        assertTrue(TestApp.until(() -> home.findViewById(R.id.layoutLoading).isShown(), 10000));
        TestApp.settle();
        // From here the router refuses calls, so every later poll of the backup fails.
        router.online = false;

        // Within 20 s the back arrow must show and the loading layer must be hidden, meaning the
        // failed polls ended the wait instead of leaving the spinner up.
        assertTrue(TestApp.until(() -> home.findViewById(R.id.frmBackArrow).isShown(), 20000));
        assertFalse(home.findViewById(R.id.layoutLoading).isShown());
    }

    /** Automatic updates go on, and a router that needs an update gets it. */
    @Test
    public void firmwareUpdate() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        // isUpdateRequired with status "0" makes the screen offer Update now. After the request,
        // the status moves to "2", as the wait below checks.
        router.area("firmware").put("isUpdateRequired", true).put("updateStaus", "0");
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytSoftwareUpdate, "SoftwareUpdateFragment");
        assertTrue(TestApp.until(() -> home.findViewById(R.id.lblUpdateNow).isShown(), 8000));

        Settings.click(home, R.id.imgAutomaticUpdates);
        Settings.answerNow(Settings.string(R.string.do_you_want_to_turn_on_automatic_updates));
        // The router's firmware area must hold is_auto_update_enabled true once the success alert
        // shows.
        assertTrue(Settings.alert(Settings.string(R.string.automatic_updates_turned_on_successfully)));
        assertTrue(router.area("firmware").getBoolean("is_auto_update_enabled"));
        // Dismisses the success dialog so it does not sit over the Update now button clicked next.
        Settings.answerYes(Settings.string(R.string.automatic_updates_turned_on_successfully));

        Settings.click(home, R.id.lblUpdateNow);
        assertTrue(TestApp.until(() -> "2".equals(router.area("firmware").optString("updateStaus")), 8000));
        // the screen reads the router's status again 20 s after the request was taken
        assertTrue(TestApp.until(() -> home.findViewById(R.id.rl_FirmwareProgressStatus).isShown(), 30000));

        // the router reports the update done; the screen's next poll shows it
        router.area("firmware").put("isUpdateRequired", false).put("updateStaus", "0").put("version", "2.007.000");
        assertTrue(TestApp.until(() -> home.findViewById(R.id.lblNext).isShown(), 15000));
        // The version label ends with the version the router now reports, read by the same poll
        // that showed Next.
        assertTrue(Settings.text(home, R.id.lblFWVersion).endsWith("2.007.000"));
        Settings.click(home, R.id.lblNext);
    }

    /** The contact line of the update screen opens customer support. */
    @Test
    public void firmwareContactSupport() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytSoftwareUpdate, "SoftwareUpdateFragment");
        // No router is created here; the support link opens without one.
        Settings.tap(home, R.id.lblContactCustomerSupport, "CustomerSupportFragment");
    }

    /** With a subscription, malware protection is turned on at the router. */
    @Test
    public void malwareProtection() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        // Marks the account as paid in the stub, which the screen needs before it opens. The next
        // test covers the unpaid case.
        TestApp.server().paid = true;
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytMalwareProtection, "MalwareProtectionFragment");
        // The tag not_selected marks the switch as drawn off. The test also waits for it to be
        // shown, so the click lands on a visible view.
        assertTrue(TestApp.until(() -> "not_selected".equals(home.findViewById(R.id.imgMalwareProtectionSwitch).getTag())
                && home.findViewById(R.id.imgMalwareProtectionSwitch).isShown(), 8000));

        Settings.click(home, R.id.imgMalwareProtectionSwitch);
        assertTrue(Settings.alert(Settings.string(R.string.changes_saved_successfully)));
        assertTrue(router.area("malware").getBoolean("malware_protection"));
        // After the save, the switch tag flips to selected.
        assertEquals("selected", home.findViewById(R.id.imgMalwareProtectionSwitch).getTag());
    }

    /** Without a subscription the row stays shut and its icon explains why. */
    @Test
    public void malwareProtectionNeedsSubscription() {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Settings.open(account);
        // The info icon appears once the subscription state has loaded, and only then are the taps
        // below meaningful.
        assertTrue(TestApp.until(() -> home.findViewById(R.id.imgMalwareProtectionInfo).isShown(), 8000));

        Settings.click(home, R.id.rytMalwareProtection);
        // Without a subscription, tapping the row does not bring up the malware fragment.
        assertFalse(Settings.shown(home, "MalwareProtectionFragment"));
        Settings.click(home, R.id.imgMalwareProtectionInfo);
        assertEquals(Settings.string(R.string.an_active_advanced_network_protection_help_text), Settings.text(home, R.id.lblInfoMessage));
    }

    /** While the router updates, the app opens on the update screen and goes on once it is done. */
    @Test
    public void forcedUpdateOnOpen() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        // Status "2" is the value the firmware area takes after an update request in
        // firmwareUpdate, so the router is mid-update when the app starts.
        router.area("firmware").put("isUpdateRequired", true).put("updateStaus", "2");
        // the app saw the update start when it was last open (its cached firmware status)
        ContentValues cached = new ContentValues();
        // The cache key joins the request name with the router id. The data is the stub's own
        // ok-wrapped firmware reply, so the app reads the same shape as a live answer. insert_time
        // is the current time in milliseconds, written as text.
        cached.put("unique_id", "get-device-version/" + router.id);
        cached.put("data", ApiServer.ok(ShellApi.firmware(router)).toString());
        cached.put("insert_time", "" + System.currentTimeMillis());
        DatabaseConnection db = Settings.database();
        // The table is created if absent because the row is written before the app has started.
        // The unique_id primary key with CONFLICT_REPLACE means a second insert for the same key
        // replaces the row instead of failing.
        db.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS tbl_OfflineCache (unique_id TEXT NOT NULL PRIMARY KEY, data TEXT NULL, insert_time TEXT NULL)");
        db.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cached, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        // Settings.start is used instead of Settings.open. The update screen must then come up on
        // its own within 10 s.
        HomeActivity home = Settings.start(account);
        assertTrue(TestApp.until(() -> Settings.shown(home, "FirmwareCheckUpdateFragment"), 10000));
        assertTrue(home.findViewById(R.id.rl_FirmwareProgressStatus).isShown());
        // While the update runs, Next stays hidden.
        assertFalse(home.findViewById(R.id.lblNext).isShown());

        router.area("firmware").put("isUpdateRequired", false).put("updateStaus", "0").put("version", "2.007.000");
        assertTrue(TestApp.until(() -> home.findViewById(R.id.lblNext).isShown(), 15000));
        Settings.click(home, R.id.lblNext);
        // Next starts HomeActivity anew, which is read from Robolectric's record of activities the
        // shadowed activity started.
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
