/*
 * Tests the app's half of Facebook login without Facebook's screen. The tests find the intent the
 * app starts for FacebookActivity and build the login result that screen would return, holding an
 * AccessToken the test made. They then hand that result back to MainActivity. The first test
 * stores the token in the account's data so that the account counts as linked, and then checks the
 * saved session. The second test uses a token that no account holds and expects a refusal.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import static com.vallafen.gryphon.fragments.signin_section.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's side of Facebook login. Facebook's own screen is outside; the test answers for
 * it with the result that screen returns, holding a token the test made.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    /** Facebook's login screen, as the app opened it, answers with a token for the user. */
    static void facebookAnswers(MainActivity main, String token) throws Exception {
        // The lambda cannot assign to a local variable, so the one-element array carries the found
        // intent out of it.
        Intent[] opened = {null};
        assertTrue(TestApp.until(() -> {
            // Takes started intents one by one and skips other activities, such as permission
            // requests, until the FacebookActivity intent turns up; after that the loop stops
            // taking more.
            for (Intent i; opened[0] == null && (i = shadowOf(main).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(FacebookActivity.class.getName()))
                    opened[0] = i;
            return opened[0] != null;
        }, WAIT));
        // The login request the app packed into the intent is passed back, so the result answers
        // that same request.
        Parcelable request = opened[0].getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token expires one hour (3600000 ms) ahead, so the app treats it as valid; the app id
        // and user id are fixed values.
        AccessToken accessToken = new AccessToken(token, "1234567890", "42", Arrays.asList("public_profile", "email"), null,
                AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 3600000), new Date(), new Date(System.currentTimeMillis() + 3600000));
        // createTokenResult is not public, so it is found by reflection and opened with
        // setAccessible.
        Method create = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        create.setAccessible(true);
        Bundle extras = new Bundle();
        // The result goes under the key that the login fragment reads back.
        extras.putParcelable("com.facebook.LoginFragment:Result", (Parcelable) create.invoke(null, request, accessToken));
        // Delivered as RESULT_OK for the intercepted intent, just as a finished Facebook screen
        // would answer.
        shadowOf(main).receiveResult(opened[0], Activity.RESULT_OK, new Intent().putExtras(extras));
        // The same zero-length until that the Screens helpers call after each tap.
        TestApp.until(() -> true, 0);
    }

    /** From the sign-in screen: the token Facebook hands over signs the linked account in; Home opens. */
    @Test
    public void facebookSignInOpensHome() throws Exception {
        ApiServer.Account account = TestApp.account();
        // A random token that no other account can already hold.
        String token = "fb-" + UUID.randomUUID();
        account.data.put("fb_token", token);
        MainActivity main = start();
        tap(shown(main, LandingPageFragment.class), R.id.lblLogIn);
        tap(shown(main, SigninFragment.class), R.id.lblFacebook);
        facebookAnswers(main, token);
        assertNotNull(started(main, HomeActivity.class));
        // After sign-in the app holds the Facebook token, the server's session token for the
        // account and the id of the account's router.
        assertEquals(token, ApplicationPreferences.getFbToken(main));
        assertEquals(account.token, ApplicationPreferences.getToken(main));
        assertEquals(TestApp.router(account).id, ApplicationPreferences.getDeviceID(main));
    }

    /** From the sign-up screen: a Facebook user no account is linked to gets the server's refusal. */
    @Test
    public void unlinkedFacebookUserIsRefused() throws Exception {
        MainActivity main = start();
        tap(shown(main, LandingPageFragment.class), R.id.lblCreateAccount);
        Fragment signup = shown(main, SignupFragment.class);
        tap(signup, R.id.lblFacebook);
        facebookAnswers(main, "fb-" + UUID.randomUUID());
        alertContaining("not linked");
        // A refused sign-in leaves the stored token as the empty string.
        assertEquals("", ApplicationPreferences.getToken(main));
    }
}
