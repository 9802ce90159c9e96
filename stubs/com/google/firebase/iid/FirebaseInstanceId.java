// Stand-in for Firebase Instance ID (com.google.firebase.iid), the push service's install token,
// which no registry here serves. The token is made once per install and kept.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives this install's push token: a random value made on first use and kept in the application's
 * preferences (or, with no application at hand, for the life of the process).
 */
public class FirebaseInstanceId {
    private static final String PREFERENCES = "com.google.firebase.iid";
    private static final String TOKEN_KEY = "token";
    private static FirebaseInstanceId instance;
    private static String processToken;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized String getToken() {
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            if (processToken == null)
                processToken = newToken();
            return processToken;
        }

        SharedPreferences preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN_KEY, null);
        if (token == null) {
            token = newToken();
            preferences.edit().putString(TOKEN_KEY, token).commit();
        }
        return token;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }
}
