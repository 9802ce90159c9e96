// Stand-in for FirebaseMessagingService (com.google.firebase.messaging), the push service's
// message receiver, which no registry here serves. The push service is not rebuilt: a run hands
// a RemoteMessage to onMessageReceived itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A Service whose onMessageReceived subclasses override to handle a push.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
