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

/** Backup and restore, the firmware update, the forced update and malware protection (J169, J175, J177, J178). */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @After
    public void close() {
        Settings.close();
    }

    /** J169: a backup is taken, shown with its time, then deleted. */
    @Test
    public void backUpAndDelete() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.llBackupAndRestore, "BackupAndRestoreFragment");

        Settings.click(home, R.id.lblBackUpNow);
        Settings.answerYes(Settings.string(R.string.confirmation_popup_to_take_the_backup));
        assertTrue(TestApp.until(() -> router.area("backup").optJSONArray("backups") != null
                && router.area("backup").optJSONArray("backups").length() == 1, 10000));
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.lblLastBackupTime).startsWith(Settings.string(R.string.last_Backup)), 8000));

        Settings.click(home, R.id.imgDeleteBackup);
        Settings.answerYes(Settings.string(R.string.are_you_sure_you_want_to_delete_the_backup));
        assertTrue(Settings.alert(Settings.string(R.string.backup_deleted_successfully)));
        assertEquals(0, router.area("backup").getJSONArray("backups").length());
    }
}
