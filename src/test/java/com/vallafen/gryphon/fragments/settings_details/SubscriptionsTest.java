/*
 * Checks the subscription screen against a server whose paid flag picks the account's state.
 * Without payment, the screen must list plans, show no history and offer no renewal, and
 * subscribing must open a browser intent. With payment, the test expects a current plan, a Change
 * plan button, and an auto-renewal link that switches cancel_at_period_end on the router's
 * subscription data both ways. A further test walks from the Homebound row to its store button.
 * Each test polls for the asynchronous screen updates and uses Settings for taps, dialogs and text
 * lookup.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.content.Intent;
import android.view.View;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.stub.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subscriptions: plans and history, paying, auto-renewal, the store pages. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

    @After
    public void close() {
        Settings.close();
    }

    /** Without a subscription the plans are listed and there is nothing to renew; subscribing opens the payment page. */
    @Test
    public void subscribe() {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        // Set explicitly rather than relying on close's reset, so the test does not depend on
        // which test ran before.
        TestApp.server().paid = false;
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytSubscription, "SubscriptionPlans");
        Settings.find(home, "Basic yearly");
        assertEquals("You have no active subscription", Settings.text(home, R.id.lblNoSubscriptionHistory));
        // Without a subscription, the button must not read Change plan.
        assertFalse(Settings.string(R.string.change_plan).equals(Settings.text(home, R.id.lblSubscribe)));
        assertFalse(home.findViewById(R.id.lblCancelAutoSubscription).isShown());

        Settings.click(home, R.id.lblSubscribe);
        assertTrue(TestApp.until(() -> shadowOf(home).peekNextStartedActivity() != null, 8000));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The page address ends with the router id with its colons removed: "aa:bb:cc" becomes
        // "aacc"-style "aabbcc".
        assertEquals("https://checkout.stripe.example/pay/" + router.id.replace(":", ""), intent.getDataString());
    }

    /** A paid plan is listed; its auto-renewal is cancelled and activated again. */
    @Test
    public void autoRenewal() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        TestApp.server().paid = true;
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytSubscription, "SubscriptionPlans");
        // Both the label and its visibility are awaited, since the link can show before its text
        // is final.
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.lblCancelAutoSubscription).equals(Settings.string(R.string.cancel_auto_renewal))
                && home.findViewById(R.id.lblCancelAutoSubscription).isShown(), 8000));
        Settings.find(home, "Premium yearly");
        assertEquals(Settings.string(R.string.change_plan), Settings.text(home, R.id.lblSubscribe));

        Settings.click(home, R.id.lblCancelAutoSubscription);
        // The link first cancels auto-renewal after a confirmation; the label then turns to the
        // activate text.
        Settings.answerYes(Settings.string(R.string.confirmation_popup_cancel_auto_renewal_service));
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.lblCancelAutoSubscription).equals(Settings.string(R.string.activate_auto_renewal)), 8000));
        // getJSONObject and getBoolean throw on a missing level, so the whole path current →
        // stripe_subscription_data must exist.
        assertTrue(router.area("subscriptions").getJSONObject("current").getJSONObject("stripe_subscription_data").getBoolean("cancel_at_period_end"));

        Settings.click(home, R.id.lblCancelAutoSubscription);
        Settings.answerYes(Settings.string(R.string.confirmation_popup_activate_auto_renewal_service));
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.lblCancelAutoSubscription).equals(Settings.string(R.string.cancel_auto_renewal)), 8000));
        assertFalse(router.area("subscriptions").getJSONObject("current").getJSONObject("stripe_subscription_data").getBoolean("cancel_at_period_end"));
    }

    /** The Homebound row leads to the app's page in the Play Store. */
    @Test
    public void storePage() {
        ApiServer.Account account = TestApp.account();
        // No router is made here; the paid flag alone decides the plans shown.
        TestApp.server().paid = true;
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytSubscription, "SubscriptionPlans");
        Settings.find(home, "Premium yearly");
        // the Homebound row follows the plan's: the whole list laid out
        View list = home.findViewById(R.id.rvSubscriptionHistory);
        // The list is measured and laid out at a fixed 1080 × 4000 so that rows below the first
        // are created and shown; find skips views that are not shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View homebound = Settings.find(home, Settings.string(R.string.gryphon_HomeBound));

        View row = homebound;
        // Walks up from the text view to the row that holds the store button.
        while (row.findViewById(R.id.imgPlayStore) == null)
            row = (View) row.getParent();
        row.findViewById(R.id.imgPlayStore).performClick();
        // The intent is read without waiting, so the click itself must start the activity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the store's address prefix is checked, not the app's own id.
        assertTrue(intent.getDataString().startsWith("https://play.google.com/store/apps/"));
    }
}
