/*
 * Robolectric tests for the remaining settings rows: time zone, device clean-up, the Homebound
 * notice, the blocked VPN list, help videos, legal links and the gift-a-discount card. Each test
 * opens the settings tab through Settings against the stub ApiServer and acts on one screen. It
 * then checks either the router's JSON area the app wrote to, or the intent HomeActivity started,
 * read from its Robolectric shadow. The video, link and gift tests create no router; the rest seed
 * or read router.area(...).
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.content.Intent;
import android.view.View;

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
import static org.robolectric.Shadows.shadowOf;

/** Time zone, clean-up, Homebound notice, blocked VPN, videos, links and the gift card. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {

    @After
    public void close() {
        // Runs after every test so whatever Settings opened is closed before the next one.
        Settings.close();
    }

    /** A zone picked from the list becomes the router's, and the tab shows it. */
    @Test
    public void timeZone() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = Settings.open(account);
        // The tab's time zone label must first end with the zone the stub router starts with,
        // proving it loaded before the picker opens.
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.lblTimeZone).endsWith("Eastern Time"), 8000));
        Settings.tap(home, R.id.lblTimeZone, "TimeZoneEditFragment");

        View atlantic = Settings.find(home, "(GMT-04:00) Atlantic Time");
        // The row is found by its visible text and clicked through its frmBg ancestor, the view
        // that takes the tap.
        Settings.ancestor(atlantic, R.id.frmBg).performClick();
        Settings.answerYes(Settings.string(R.string.confirmation_alert_for_timeZone));
        assertTrue(Settings.alert(Settings.string(R.string.time_zone_changed_successfully)));
        // The picked label is sent as an IANA zone id, not as the display text.
        assertEquals("America/Halifax", router.area("timezone").getString("timezone"));
        // After the save the app returns to SettingsFragment, whose label now ends with the new
        // zone's text.
        assertTrue(TestApp.until(() -> Settings.shown(home, "SettingsFragment")
                && Settings.text(home, R.id.lblTimeZone).endsWith("(GMT-04:00) Atlantic Time"), 8000));
    }

    /** "clean now" removes the stale guest devices at the router. */
    @Test
    public void cleanUpGuests() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        router.area("cleanup").put("guest_managed_count", 3);
        HomeActivity home = Settings.open(account);
        DevicesCleanupFragment screen = Settings.tap(home, R.id.rytDeviceCleanup, "DevicesCleanupFragment");
        // the buttons show at once; what they do depends on the counts the router sends
        assertTrue(TestApp.until(() -> screen.unmanged_count != -1 && screen.guest_managed_count != -1, 8000));

        Settings.click(home, R.id.lblUnManagedCleanNow);
        // Only guest devices were seeded, and the unmanaged button answers with the
        // nothing-to-clean message, which is dismissed.
        Settings.answerYes(Settings.string(R.string.nothing_to_clean_now));
        Settings.click(home, R.id.lblGuestCleanNow);
        Settings.answerYes(Settings.string(R.string.alert_msg_guest_clean_now));
        assertTrue(Settings.alert(Settings.string(R.string.cleanup_successfully)));
        // The guest count at the router drops from 3 to 0 after the confirmed clean-up.
        assertEquals(0, router.area("cleanup").getInt("guest_managed_count"));
    }

    /** The Homebound disconnection notice goes on after 3 hours; the router says so. */
    @Test
    public void homeboundNotice() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        TestApp.server().paid = true; // Homebound comes with a subscription
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytHomeboundnotification, "HomeboundNotificationSettingsFragment");
        // The notice switch must first show as off, so the click below turns it on.
        assertTrue(TestApp.until(() -> "not_selected".equals(home.findViewById(R.id.imgEnableHomeboundNotification).getTag()), 8000));

        Settings.click(home, R.id.imgEnableHomeboundNotification);
        Settings.click(home, R.id.lblNotificationTime);
        Settings.pick(2, 0); // 3 hours
        Settings.click(home, R.id.lblSave);
        // The success alert embeds the picked hour count in its text.
        assertTrue(Settings.alert("You will be notified when a Homebound device is disconnected for 3 hour(s)"));
        // The router stores the schedule as the number of hours, here 3.
        assertEquals(3, router.area("homebound_notice").getInt("notification_schedule"));
    }

    /** One blocked VPN address is cleared, then all the others. */
    @Test
    public void blockedVpnList() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        // Seconds since the epoch, the unit the blocked_timestamp field takes here.
        long now = System.currentTimeMillis() / 1000;
        router.area("vpn").put("vpn_ip_addresses", new JSONArray()
                .put(new JSONObject().put("vpn_ip", "198.51.100.7").put("blocked_timestamp", now))
                .put(new JSONObject().put("vpn_ip", "203.0.113.9").put("blocked_timestamp", now)));
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytBlockedVPNList, "BlockedVPNListFragment");

        View row = Settings.find(home, "198.51.100.7");
        // Each row's right-arrow icon acts as its delete control.
        Settings.ancestor(row, R.id.frmBg).findViewById(R.id.imgRightArrow).performClick();
        // The confirmation text is the resource string followed by the address and " ?".
        Settings.answerYes(Settings.string(R.string.alert_are_you_sure_you_want_to_delete_url) + "198.51.100.7 ?");
        // One entry must remain, so only the chosen address was removed.
        assertTrue(TestApp.until(() -> router.area("vpn").optJSONArray("vpn_ip_addresses").length() == 1, 8000));

        Settings.click(home, R.id.lblIPClearAll);
        Settings.answerYes(Settings.string(R.string.alert_are_you_sure_you_want_to_delete_all_vpn_ips));
        assertTrue(TestApp.until(() -> router.area("vpn").optJSONArray("vpn_ip_addresses").length() == 0, 8000));
    }

    /** The help videos are listed; a tap opens the video. */
    @Test
    public void videos() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytWatchVideo, "WatchVideoListFragment");

        View video = Settings.find(home, "Adding a mesh repeater");
        Settings.ancestor(video, R.id.frmBg).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The video row opens its URL with ACTION_VIEW, as listed by the stub.
        assertEquals("https://videos.example/mesh", intent.getDataString());
    }

    /** Terms, privacy policy and FAQ open in the browser. */
    @Test
    public void legalLinks() {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Settings.open(account);
        int[] rows = {R.id.rytTermsOfService, R.id.rytPrivacyPolicy, R.id.rytFAQ};
        // rows and urls are parallel arrays, so rows[i] must open urls[i]. The two must stay the
        // same length and order.
        int[] urls = {R.string.terms_url, R.string.privacy_url, R.string.faq_url};
        for (int i = 0; i < rows.length; i++) {
            Settings.click(home, rows[i]);
            // Each click's intent is read right after that click, so every check sees the intent
            // its own row started.
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Settings.string(urls[i]), intent.getDataString());
        }
    }

    /** The gift card shows the signed-in account's own code and offer; "Gift friends" opens the offer with the code. */
    @Test
    public void giftADiscount() {
        ApiServer.Account account = TestApp.account();
        // The expected code is the one the stub stored on this account, so the card must show the
        // signed-in user's own code.
        String code = account.data.optString("promo_code");
        HomeActivity home = Settings.settingsTab(Settings.signIn(account));
        // The card label must read "Gift a discount" once the tab has loaded, before the row is
        // tapped.
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.lblGiftADiscount).equals("Gift a discount"), 8000));
        Settings.tap(home, R.id.rytGift, "GiftADiscountFragment");
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.lblMessage).contains(code), 8000));
        assertEquals(code, Settings.text(home, R.id.lblPromoCode));

        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The empty loop above drains intents started earlier, so the next read returns the one
        // that Gift friends starts.
        Settings.click(home, R.id.lblGiftFriends);
        Intent offer = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offer.getAction());
        // The offer link carries the account's code as the ucode query value.
        assertEquals("https://shop.example/offer?ucode=" + code, offer.getDataString());
    }

    /** A promotion with an empty feature image shows the giftbox on the gift card. */
    @Test
    public void giftFeatureImage() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Settings.open(account);
        GiftADiscountFragment gift = Settings.tap(home, R.id.rytGift, "GiftADiscountFragment");
        // Waits for the stub's own promotion to be shown first, so it has been handled before the
        // hand-built one is fed in below.
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.lblGiftFriends).equals("Share code"), 8000));

        // A hand-built ok response whose feature_image_url is an empty string is passed straight
        // to processPromotionInfoJson.
        gift.processPromotionInfoJson(new JSONObject().put("status", "ok").put("data", new JSONObject()
                .put("action_button", "Share code").put("content", "10% off").put("feature_image_url", "")).toString(), false);
        // A non-null background on the image view means the giftbox was drawn instead of a
        // downloaded image.
        assertNotNull(home.findViewById(R.id.lblGiftImage).getBackground());
    }
}
