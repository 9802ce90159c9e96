/*
 * Base activity that shows a push-notification message as an alert: onCreate passes its launch
 * intent to onNewIntent when it carries an "fcm_message" extra, and onNewIntent also handles
 * messages sent to an instance that is already running.
 */
package com.prinevel.claimsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.prinevel.claimsapp.Helper.Helper;

public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fcmMessage = getIntent().getStringExtra("fcm_message");
        if (fcmMessage != null)
        {
            onNewIntent(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String fcmMessage = intent.getStringExtra("fcm_message");
        if (fcmMessage != null)
        {
            Helper.sharedHelper().showAlert(this, fcmMessage);
        }
    }
}
