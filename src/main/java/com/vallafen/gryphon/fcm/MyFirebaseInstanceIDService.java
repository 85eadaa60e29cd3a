package com.vallafen.gryphon.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Utilities;

/**
 * This class handles the registration with firebase once the token is generated
 * and stores the token in shared preferences.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Automatically called when firebase generated a new token
     */
    @Override
    public void onTokenRefresh() {
        //Fetch updated Instance ID token and save it in shared preferences
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Utilities.logI("Refreshed token: " + refreshedToken);
        // Each preference write has its own try, so a failure storing the token still lets the
        // dashboard flag below be reset.
        try{
            ApplicationPreferences.setFCMDeviceToken(getApplicationContext(),refreshedToken);
        }catch (Exception e){
            Utilities.logErrors("MyFirebaseInstanceIDService setFCMDeviceToken : "+e.getLocalizedMessage());
        }
        try{
            // Runs even when storing the token failed, and always before the token is handed to
            // sendRegistrationToServer.
            ApplicationPreferences.setDashBoardUpdateApi(getApplicationContext(),false);
        }catch (Exception e){
            Utilities.logErrors("MyFirebaseInstanceIDService setDashBoardUpdateApi  : "+e.getLocalizedMessage());
        }

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Currently does nothing.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
