/*
 * Exercises the user details screen against the stub API server: the browsing history and its All
 * and Blocked filters, clearing history, site rules reached from a history row or from a typed
 * address, the pre-school allowed list, and the hourly reward. alice() seeds a user with a fixed
 * router day, firmware new enough for site rules, and two history entries, one allowed and one
 * never allowed. details() then opens her details from the Users tab. Every test seeds the server
 * before opening the screen, because the assertions expect the screen to show what was seeded.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.stub.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A user's details: browsing history, its filters, site rules, allowed sites and reward. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailsTest {

    @After
    public void tearDown() {
        Users.close();
    }

    /** Alice (middle school) whose router saw two sites today: one allowed, one never allowed. */
    static JSONObject alice(ApiServer.Account account, String age) throws Exception {
        // Makes day index 2 today on the router. rewardAnHour relies on this when it edits
        // screentime entry 2.
        Users.clock(account, 2, 600);
        // site rules need firmware 5.7 or later
        TestApp.router(account).version = "5.070.000";
        // The age code becomes the user's age profile. "M" gives the middle-school user used by
        // most tests, and "T" gives the pre-school user of the allowed-sites tests, as the
        // lbl_pre_school assertion shows.
        JSONObject alice = Users.user(account, "user_2", "Alice", age);
        // The returned object is the server's record of the user. Tests read history, url_rules,
        // whitelist and screentime back from it to see what the app sent.
        alice.put("history", new JSONArray()
                .put(site("games.example", "09:58 AM", 1700000000, 1, "normal"))
                .put(site("casino.example", "10:05 AM", 1700000300, 4, "Gambling")));
        return alice;
    }

    /**
     * State 4 alone marks an entry blocked, so is_blocked and blocked_state always agree. The
     * timestamp is stored as a string. The same numbering appears in the rules the app saves:
     * homework time only is 3 and never allow is 4.
     */
    static JSONObject site(String url, String time, long timestamp, int state, String type) throws Exception {
        return new JSONObject().put("url", url).put("log_time", time).put("timestamp", "" + timestamp)
                .put("is_blocked", state == 4).put("blocked_state", state).put("type", type).put("app_name", "");
    }

    /** Users tab, Alice selected, then the edit icon of her row. */
    static HomeActivity details(HomeActivity home) {
        // The row is matched on its lblUserType text, which holds the user's name in this list.
        // Tapping frmBg selects the row, and the edit icon is awaited before it is tapped.
        View row = Users.row(home, R.id.rvUserList, R.id.lblUserType, "Alice");
        row.findViewById(R.id.frmBg).performClick();
        // The row is looked up again instead of reusing the view, so a rebound row is still found.
        TestApp.until(() -> Users.row(home, R.id.rvUserList, R.id.lblUserType, "Alice").findViewById(R.id.imgEditUser).isShown(), 5000);
        Users.row(home, R.id.rvUserList, R.id.lblUserType, "Alice").findViewById(R.id.imgEditUser).performClick();
        // casino.example serves as the marker that the history has loaded. The wait is not
        // asserted, so a screen that never loads shows up in the caller's later assertions.
        TestApp.until(() -> Users.fragment(home) instanceof UserDetailsFragment
                && Users.row(home, R.id.rvHistory, R.id.lblWebsite, "casino.example") != null, 10000);
        return home;
    }

    /** The details show the user and the sites visited. */
    @Test
    public void showsDetailsAndHistory() throws Exception {
        ApiServer.Account account = TestApp.account();
        alice(account, "M");
        Users.device(account, "aa:bb:cc:00:00:01", "Alice tablet", "tablet", "user_2");
        HomeActivity home = details(Users.usersTab(account));

        assertEquals("Alice", Users.text(home, R.id.lblUserName));
        // Exactly one device, the tablet, is assigned to user_2, so the count reads "1 device".
        assertEquals("1 device", Users.text(home, R.id.lblDeviceCount));
        assertNotNull(Users.row(home, R.id.rvHistory, R.id.lblWebsite, "games.example"));
        // Confirms that the history came from a GET to the browser history endpoint.
        assertTrue(Users.called("GET", R.string.browser_history_request_api));
    }

    /** Blocked shows the never-allowed sites only; All shows every site again. */
    @Test
    public void filterHistory() throws Exception {
        ApiServer.Account account = TestApp.account();
        alice(account, "M");
        HomeActivity home = details(Users.usersTab(account));

        // Blocked should keep only never-allowed entries. games.example (state 1) should leave the
        // list and casino.example (state 4) should stay.
        home.findViewById(R.id.lblHistoryBlocked).performClick();
        assertTrue(TestApp.until(() -> Users.row(home, R.id.rvHistory, R.id.lblWebsite, "games.example") == null, 3000));
        assertNotNull(Users.row(home, R.id.rvHistory, R.id.lblWebsite, "casino.example"));
        // All should bring games.example back, which shows the filter hides rows without dropping
        // them.
        home.findViewById(R.id.lblHistoryAll).performClick();
        assertTrue(TestApp.until(() -> Users.row(home, R.id.rvHistory, R.id.lblWebsite, "games.example") != null, 3000));
    }

    /** Clear history, once confirmed, empties the history on the router. */
    @Test
    public void clearHistory() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject alice = alice(account, "M");
        HomeActivity home = details(Users.usersTab(account));

        home.findViewById(R.id.lblClearHistory).performClick();
        // The dialog is found by its message text, and its OK button confirms the clear.
        Users.tap(Users.string(R.string.would_you_like_to_clear_browsing_history), R.id.lblOK);
        // The server's history is checked first and the list second. An empty list on screen alone
        // would not prove that the router was told.
        assertTrue(TestApp.until(() -> alice.optJSONArray("history").length() == 0, 10000));
        assertTrue(TestApp.until(() -> Users.row(home, R.id.rvHistory, R.id.lblWebsite, "casino.example") == null, 10000));
    }

    /** A site from the history is set to homework time only, after confirming its category. */
    @Test
    public void siteRuleFromHistory() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject alice = alice(account, "M");
        HomeActivity home = details(Users.usersTab(account));

        // lblOptions on the casino.example row opens that site's rule screen (CustomURLFragment).
        Users.row(home, R.id.rvHistory, R.id.lblWebsite, "casino.example").findViewById(R.id.lblOptions).performClick();
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof CustomURLFragment && Users.visible(home, R.id.lblAllowDuringHomeworkTime), 5000));
        home.findViewById(R.id.lblAllowDuringHomeworkTime).performClick();
        // The confirmation message puts the site's category from its history entry, Gambling,
        // between two string resources. The text must match exactly for tap to find the dialog.
        Users.tap(Users.string(R.string.this_is_a) + " Gambling " + Users.string(R.string.url_Are_you_sure_want_to_change_the_state), R.id.lblOK);
        assertTrue(Users.shows(Users.string(R.string.changes_saved), 10000));
        // Homework time only is saved as state 3.
        assertEquals(3, alice.getJSONObject("url_rules").getJSONObject("casino.example").getInt("state"));
    }

    /** On older firmware the site rules ask for a firmware update instead. */
    @Test
    public void siteRulesNeedNewerFirmware() throws Exception {
        ApiServer.Account account = TestApp.account();
        alice(account, "M");
        // Overwrites the firmware version that alice() set. This happens after seeding but before
        // the screen opens, so the app sees the older version.
        TestApp.router(account).version = "2.005.600";
        HomeActivity home = details(Users.usersTab(account));

        home.findViewById(R.id.llCustomURL).performClick();
        assertTrue(Users.shows(Users.string(R.string.feature_requires_fw_update), 3000));
        // The refusal keeps the details screen in place, and no rule screen opens.
        assertTrue(Users.fragment(home) instanceof UserDetailsFragment);
    }

    /** A typed site is looked up and its rule set; an empty or malformed address is refused. */
    @Test
    public void siteRuleByAddress() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject alice = alice(account, "M");
        HomeActivity home = details(Users.usersTab(account));
        home.findViewById(R.id.llCustomURL).performClick();
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof CustomURLFragment && Users.visible(home, R.id.imgURLSearch), 5000));

        // The first search is made with an empty field, and the second with text that is not an
        // address. Each error dialog is dismissed before the next tap.
        home.findViewById(R.id.imgURLSearch).performClick();
        assertTrue(Users.shows(Users.string(R.string.please_enter_URL), 3000));
        Users.tap(Users.string(R.string.please_enter_URL), R.id.lblOK);
        ((EditText) home.findViewById(R.id.txtURL)).setText("not a site");
        home.findViewById(R.id.imgURLSearch).performClick();
        assertTrue(Users.shows(Users.string(R.string.please_enter_a_valid_URL), 3000));
        Users.tap(Users.string(R.string.please_enter_a_valid_URL), R.id.lblOK);

        ((EditText) home.findViewById(R.id.txtURL)).setText("news.example");
        // A valid address is looked up, and Never allow is then saved for it.
        home.findViewById(R.id.imgURLSearch).performClick();
        // the category shows again once the lookup has set the site's state; taps before are ignored
        assertTrue(TestApp.until(() -> Users.visible(home, R.id.lblURLCategory) && Users.visible(home, R.id.lblNeverAllow), 10000));
        home.findViewById(R.id.lblNeverAllow).performClick();
        assertTrue(Users.shows(Users.string(R.string.changes_saved), 10000));
        // Never allow is saved as state 4, matching the blocked state used in the seeded history.
        assertEquals(4, alice.getJSONObject("url_rules").getJSONObject("news.example").getInt("state"));
    }

    /** A pre-school user's custom sites are an allowed list; a site is added to it. */
    @Test
    public void allowedSites() throws Exception {
        ApiServer.Account account = TestApp.account();
        // Age code "T" makes Alice pre-school. Her custom sites then open the allowed list instead
        // of the rule screen.
        JSONObject alice = alice(account, "T");
        // The allowed list is seeded before the screen opens, so it loads with one entry and the
        // added site is expected at index 1.
        alice.put("whitelist", new JSONArray().put("learn.example"));
        HomeActivity home = details(Users.usersTab(account));
        assertEquals(Users.string(R.string.lbl_pre_school), Users.text(home, R.id.lblUserAgeFactor));
        home.findViewById(R.id.llCustomURL).performClick();
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof AllowedURLsFragment
                && Users.row(home, R.id.rvURLs, R.id.lblDeviceName, "learn.example") != null, 10000));

        ((TextView) home.findViewById(R.id.txtURL)).setText("kids.example");
        home.findViewById(R.id.imgURLAdd).performClick();
        // The confirmation message is the string resource followed by " kids.example ?", and it
        // must match exactly.
        Users.tap(Users.string(R.string.are_you_sure_you_want_to_add) + " kids.example ?", R.id.lblOK);
        assertTrue(Users.shows(Users.string(R.string.url_added_successfully), 10000));
        assertTrue(TestApp.until(() -> Users.row(home, R.id.rvURLs, R.id.lblDeviceName, "kids.example") != null, 10000));
        // The new site is appended on the server after the seeded learn.example.
        assertEquals("kids.example", alice.getJSONArray("whitelist").getString(1));
    }

    /** Declining the removal of an allowed site keeps the site and the address being typed. */
    @Test
    public void allowedSiteKeptOnDecline() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject alice = alice(account, "T");
        alice.put("whitelist", new JSONArray().put("learn.example"));
        HomeActivity home = details(Users.usersTab(account));
        home.findViewById(R.id.llCustomURL).performClick();
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof AllowedURLsFragment
                && Users.row(home, R.id.rvURLs, R.id.lblDeviceName, "learn.example") != null, 10000));

        ((TextView) home.findViewById(R.id.txtURL)).setText("kids.example");
        // On an allowed-list row, imgSignalStrength is the delete control, as the delete
        // confirmation that follows shows.
        Users.row(home, R.id.rvURLs, R.id.lblDeviceName, "learn.example").findViewById(R.id.imgSignalStrength).performClick();
        // Cancel declines the removal.
        Users.tap(Users.string(R.string.alert_are_you_sure_you_want_to_delete_url) + " learn.example ?", R.id.lblCancel);
        TestApp.until(() -> true, 500);
        // Both the typed address and the server's entry at index 0 must be unchanged after the
        // decline.
        assertEquals("kids.example", Users.text(home, R.id.txtURL));
        assertEquals("learn.example", alice.getJSONArray("whitelist").getString(0));
    }

    /** An hour of reward is added to today's allowance from the details, opened first. */
    @Test
    public void rewardAnHour() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject alice = alice(account, "M");
        // Gives today's entry (index 2 under the clock set by alice()) a duration of 120 before
        // the screen opens.
        alice.getJSONArray("screentime").getJSONObject(2).put("duration", 120);
        HomeActivity home = details(Users.usersTab(account));
        // The reward starts at 0h. One tap should set extension 60 on today's server entry and
        // then show 1h.
        assertTrue(TestApp.until(() -> "0h".equals(Users.text(home, R.id.lblRewardTime)), 5000));

        home.findViewById(R.id.lblRewardTimeAdd).performClick();
        assertTrue(TestApp.until(() -> alice.optJSONArray("screentime").optJSONObject(2).optInt("extension") == 60, 10000));
        assertTrue(TestApp.until(() -> "1h".equals(Users.text(home, R.id.lblRewardTime)), 5000));
    }

    /** Leaving the details after a reward, with the app put in the background while the users reload, does not crash it. */
    @Test
    public void backAfterRewardInBackground() throws Exception {
        // Repeats the reward from rewardAnHour, then goes back while the activity is sent to the
        // background.
        ApiServer.Account account = TestApp.account();
        JSONObject alice = alice(account, "M");
        alice.getJSONArray("screentime").getJSONObject(2).put("duration", 120);
        HomeActivity home = details(Users.usersTab(account));
        assertTrue(TestApp.until(() -> "0h".equals(Users.text(home, R.id.lblRewardTime)), 5000));
        home.findViewById(R.id.lblRewardTimeAdd).performClick();
        assertTrue(TestApp.until(() -> alice.optJSONArray("screentime").optJSONObject(2).optInt("extension") == 60, 10000));
        // Settles pending work so that the back press starts after the reward has been handled.
        TestApp.settle();

        home.findViewById(R.id.frmBackArrow).performClick();
        // Users.controller drives the activity's lifecycle. Pausing, stopping and saving state
        // right after the back press puts the app in the background while the users reload.
        Users.controller.pause().stop().saveInstanceState(new android.os.Bundle());
        TestApp.settle();
        // No assertion follows. The test passes as long as nothing throws through these lifecycle
        // steps.
        Users.controller.restart().resume();
    }
}
