// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging),
// which no package registry serves here. There is no push connection: a message reaches the
// service only when something calls onMessageReceived on it. The app's subclass overrides the
// two no-op callbacks.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called with each push message. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when the push token changes. */
    public void onNewToken(String token) {
    }
}
