// Stand-in for FirebaseInstanceIdService (com.google.firebase.iid), the push service's token
// refresh service, which no registry here serves. The push service is not rebuilt: a run calls
// onTokenRefresh itself.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A Service whose onTokenRefresh subclasses override to send the new token on.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
