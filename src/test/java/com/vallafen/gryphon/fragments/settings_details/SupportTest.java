/*
 * Drives the customer-support screens under Robolectric as a user would, through the shared
 * Settings helpers, for an account and router set up by TestApp. Each test opens Home, walks from
 * Contact Support to the request form, types a description, submits and waits for the status
 * panel. The outcome is then checked on both sides: the requests recorded by the Zendesk
 * RequestProvider, and the router's areas in the ApiServer. The log test also grants storage
 * permission first and waits for the router to record a log request.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.Manifest;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.network.RequestProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer support: the topics and a request with or without the app log. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * Runs after each test, even one that fails, so Settings.close is always reached before the
     * next test opens Home.
     */
    @After
    public void close() {
        Settings.close();
    }

    /**
     * Returns the newest recorded request, or null when none exists; with three recorded it
     * returns index 2.
     */
    static CreateRequest lastRequest() {
        List<CreateRequest> requests = RequestProvider.getRequests();
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    /** A topic opens the form; the request reaches support with the router's details. */
    @Test
    public void topicRequest() {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        // The count is taken first so the later check sees exactly one new request, whatever
        // earlier tests left in the shared list.
        int before = RequestProvider.getRequests().size();
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytContactSupport, "CustomerSupportListFragment");
        Settings.click(home, R.id.rytInternetIsNotWorking);
        // The all-devices option only shows after the topic is clicked, so the test waits up to
        // 5000 ms for it before tapping.
        assertTrue(TestApp.until(() -> home.findViewById(R.id.rlInternetIsNotWorkingForAllDevices).isShown(), 5000));
        Settings.tap(home, R.id.rlInternetIsNotWorkingForAllDevices, "CustomerSupportFragment");

        Settings.type(home, R.id.txtDescription, "No device gets online since this morning.");
        Settings.click(home, R.id.lblSubmit);
        // The status panel appearing marks the end of the submission; the wait allows up to 8000
        // ms.
        assertTrue(TestApp.until(() -> home.findViewById(R.id.llStatus).isShown(), 8000));
        assertEquals("Your support request is sent. Customer support will contact you to resolve your request.", Settings.text(home, R.id.lblStatusMsg));
        assertEquals(before + 1, RequestProvider.getRequests().size());
        CreateRequest request = lastRequest();
        assertEquals(account.email, request.getEmail());
        assertTrue(request.getDescription().startsWith("No device gets online since this morning."));
        // The description starts with the user's text, and the router's details follow it,
        // including its id after "DeviceId : ".
        assertTrue(request.getDescription().contains("DeviceId : " + router.id));
    }

    /** "send logs" attaches the app log and asks the router for its log too. */
    @Test
    public void sendLogs() {
        // The permission is granted before Home opens, so the app's check for it already passes
        // when the log is attached.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytContactSupport, "CustomerSupportListFragment");
        Settings.tap(home, R.id.rytSendLogs, "CustomerSupportFragment");

        Settings.type(home, R.id.txtDescription, "Logs as asked.");
        Settings.click(home, R.id.lblSubmit);
        assertTrue(TestApp.until(() -> home.findViewById(R.id.llStatus).isShown(), 8000));
        assertEquals("Application log is successfully uploaded.", Settings.text(home, R.id.lblStatusMsg));
        // One attachment, the app log.
        assertEquals(1, lastRequest().getAttachments().size());
        // The router's support area gains log_requested_at on its own schedule, so the test waits
        // up to 5000 ms for it.
        assertTrue(TestApp.until(() -> router.area("support").has("log_requested_at"), 5000));
    }
}
