/*
 * Checks the app's local stores. The first is the SQLite database that a launch copies and opens
 * through DatabaseConnection, including how its query and update calls report SQL errors. The
 * second is the debugging settings, read as JSON from a fixed file on external storage. The third
 * is ApplicationPreferences, with its defaults, its refusal of empty values and a Facebook token
 * kept in a separate preferences file.
 */
package com.vallafen.gryphon.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.vallafen.gryphon.activities.ParentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.nio.file.NoSuchFileException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

    /** The launch copies the bundled database into the app's databases folder and opens it; a later launch keeps it. */
    @Test
    public void launchOpensTheLocalDatabaseAndKeepsItsRows() {
        Activity main = AppStart.launch();
        assertTrue(main.getDatabasePath(DatabaseConnection.DB_NAME).exists());
        DatabaseConnection db = ParentActivity.getDatabaseConn();
        // executeUpdate returns true when the statement runs; the row written here must survive
        // the second launch.
        assertTrue(db.executeUpdate("insert into tbl_OfflineCache(unique_id, data, insert_time) values ('offline-page', '{\"status\":\"ok\"}', '1')"));

        AppStart.launch();
        // Fetched again, since the second launch may have opened a new connection.
        db = ParentActivity.getDatabaseConn();
        Cursor cursor = db.executeQuery("select data from tbl_OfflineCache where unique_id = 'offline-page'");
        assertEquals(1, cursor.getCount());
        cursor.close();
        // Read a second time through the raw writable database with a bound argument, to confirm
        // that both paths see the same stored text.
        cursor = DatabaseConnection.getWritableDb().rawQuery("select data from tbl_OfflineCache where unique_id = ?", new String[]{"offline-page"});
        assertTrue(cursor.moveToFirst());
        assertEquals("{\"status\":\"ok\"}", cursor.getString(0));
        cursor.close();

        // On an SQL error, executeQuery returns null and executeUpdate returns false, and each
        // leaves the SQLite message in errorMsg.
        assertNull(db.executeQuery("select * from tbl_NoSuchTable"));
        assertTrue(db.errorMsg.contains("no such table"));
        assertFalse(db.executeUpdate("delete from tbl_NoSuchTable"));
        assertTrue(db.errorMsg.contains("no such table"));
    }

    /** The debugging settings are read from their fixed file on the device's storage. */
    @Test
    public void debuggingSettingsAreReadFromTheirFile() throws Exception {
        // A bare Activity is enough as the context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(Environment.getExternalStorageDirectory(), "assas/settings.json");
        // Deleted first so the missing-file case is checked: the call throws rather than returning
        // defaults.
        file.delete();
        try {
            DebuggingSettings.getSettings(activity);
            fail("a missing file is the caller's error");
        } catch (NoSuchFileException | FileNotFoundException expected) {
        }
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("{\"log\": true, \"server\": \"staging\"}");
        }
        JSONObject settings = DebuggingSettings.getSettings(activity);
        assertTrue(settings.getBoolean("log"));
        assertEquals("staging", settings.getString("server"));
    }

    /** The store keeps what is set, refuses empty values, and keeps the Facebook token apart from the rest. */
    @Test
    public void preferencesKeepValuesAndRefuseEmptyOnes() {
        Context app = RuntimeEnvironment.getApplication();
        // Before anything is stored, the user-level pause list reads as "[]" and the visibility
        // time as "0".
        assertEquals("[]", ApplicationPreferences.getDelayedPauseUserLevel(app));
        assertEquals("0", ApplicationPreferences.getLastAppVisibilityTime(app));

        assertTrue(ApplicationPreferences.setToken(app, "token-1"));
        assertTrue(ApplicationPreferences.setDeviceID(app, "aa:bb:cc:dd:ee:ff"));
        assertTrue(ApplicationPreferences.setFbToken(app, "fb-1"));
        ApplicationPreferences.setDelayedPauseDashBoard(app, 1234L);
        // null, the empty string and the text "null" are all refused, and the earlier token stays.
        for (String empty : new String[]{null, "", "null"})
            assertFalse(ApplicationPreferences.setToken(app, empty));
        assertEquals("token-1", ApplicationPreferences.getToken(app));
        assertEquals("aa:bb:cc:dd:ee:ff", ApplicationPreferences.getDeviceID(app));
        assertEquals(1234L, (long) ApplicationPreferences.getDelayedPauseDashBoard(app));

        // a forced logout clears the main file; the Facebook token is kept in its own
        app.getSharedPreferences("key", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("", ApplicationPreferences.getToken(app));
        assertEquals("", ApplicationPreferences.getDeviceID(app));
        assertEquals(0L, (long) ApplicationPreferences.getDelayedPauseDashBoard(app));
        assertEquals("fb-1", ApplicationPreferences.getFbToken(app));
    }
}
