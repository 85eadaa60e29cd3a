package com.vallafen.gryphon.fragments.signin_section.setup;

import android.app.Activity;

import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The phone's MAC as the router sees it is registered as the admin's device. */
@RunWith(RobolectricTestRunner.class)
public class AdminMacTest {

    @After
    public void quiet() {
        Setup.quiet();
    }

    /** On the router's own Wi-Fi, the dashboard asks the router for the phone's MAC and registers it. */
    @Test
    public void registersTheMacTheRouterSees() throws Exception {
        ApiServer.Account me = TestApp.account();
        ApiServer.Router router = TestApp.router(me);
        String suffix = router.id.replace(":", "").substring(8).toUpperCase();
        Setup.joinWifi("Gryphon-" + suffix, router);
        Activity home = Setup.openHome(me);

        assertTrue(TestApp.until(() -> router.area("admins").has("primary_mac"), 10000));
        assertTrue(Setup.server().calls.contains("GET cgi-bin/luci/get-admin-mac"));
        assertEquals(router.area("lan").getString("phone_mac"), router.area("admins").getString("primary_mac"));
        assertTrue(TestApp.until(() -> !ApplicationPreferences.getAdminApi(home), 5000));
        assertFalse(ApplicationPreferences.getAdminApi(home));
    }
}
