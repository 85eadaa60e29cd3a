/*
 * A small stand-in for the Firebase library class FirebaseInstanceIdService, which is served in no
 * version here. Subclasses are told of a new token through onTokenRefresh().
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
