/*
 * Turns each incoming push message into a system notification that opens a screen chosen from the
 * activity now in front. The text comes from the notification body or the data payload and is
 * passed to sendNotification, which carries it in the fcm_message extra. The summary screen maps
 * to the main screen, and the add-claim and terms screens map to the claim entries screen. Any
 * failure, or no current activity, falls back to the login screen.
 */
package com.prinevel.claimsapp.Messaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.prinevel.claimsapp.ClaimsApplication;
import com.prinevel.claimsapp.LoginActivity;
import com.prinevel.claimsapp.MainActivity;
import com.prinevel.claimsapp.MakeAClaim.AddClaimActivity;
import com.prinevel.claimsapp.MakeAClaim.ClaimEntriesActivity;
import com.prinevel.claimsapp.MakeAClaim.ClaimSummaryActivity;
import com.prinevel.claimsapp.MakeAClaim.TermsAndConditionsActivity;
import com.prinevel.claimsapp.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class CCMessagingService extends FirebaseMessagingService {

    public CCMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // The notification body is preferred. A data-only message uses the "message" entry, which
        // may be null. A notification without a body shows "PrineVel".
        String message = null;
        if (notification == null) {
            message = remoteMessage.getData().get("message");
        } else {
            if (notification.getBody() != null)
                message = notification.getBody();
            else
                message = "PrineVel";
        }
        sendNotification(message);
    }

    private void sendNotification(String message) {
        Class clsActivity = null;
        try {
            // If this returns null, the equals call throws, the catch resets the class to null,
            // and the login screen is used.
            clsActivity = ClaimsApplication.getCurrentActivityClass();
            if (clsActivity.equals(ClaimSummaryActivity.class))
                clsActivity = MainActivity.class;
            else if (clsActivity.equals(AddClaimActivity.class) || clsActivity.equals(TermsAndConditionsActivity.class))
                clsActivity = ClaimEntriesActivity.class;
        } catch (Exception exc){
            clsActivity = null;
        }

        if (clsActivity == null)
            clsActivity = LoginActivity.class;

        Intent i = new Intent(this, clsActivity);
        // SINGLE_TOP lets an instance already on top receive the intent instead of a new copy
        // being stacked.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("fcm_message", message);
        // Each notification's id is also its pending intent's request code, so each keeps its own
        // message. FLAG_ONE_SHOT lets the pending intent fire only once.
        int notificationID = NotificationID.getID();
        PendingIntent pi = PendingIntent.getActivity(this, notificationID, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pi);
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Because each message gets a new id, it adds its own notification rather than replacing
        // an earlier one.
        notificationManager.notify(notificationID, notificationBuilder.build());
    }

}
