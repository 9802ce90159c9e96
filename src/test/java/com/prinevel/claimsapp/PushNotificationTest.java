package com.prinevel.claimsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.MakeAClaim.AddClaimActivity;
import com.prinevel.claimsapp.MakeAClaim.ClaimEntriesActivity;
import com.prinevel.claimsapp.MakeAClaim.ClaimSummaryActivity;
import com.prinevel.claimsapp.MakeAClaim.TermsAndConditionsActivity;
import com.prinevel.claimsapp.Messaging.CCMessagingInstanceIDService;
import com.prinevel.claimsapp.Messaging.CCMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * Push notifications (job 16): a push posts a notification that reopens the current screen with
 * the message in an alert; a refreshed token goes to the server now or from the home screen later.
 */
public class PushNotificationTest extends AppTestBase {

    /** Hands the push to the messaging service as the push service would. */
    private static void push(RemoteMessage message) {
        Robolectric.setupService(CCMessagingService.class).onMessageReceived(message);
    }

    private static RemoteMessage body(String text) {
        return new RemoteMessage(new RemoteMessage.Notification(text), null);
    }

    /** What tapping the posted notification that shows the text would start. */
    private static Intent tap(String text) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications())
            if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT))))
                return shadowOf(notification.contentIntent).getSavedIntent();
        throw new AssertionError("no notification shows " + text);
    }

    @Test
    public void pushReopensTheCurrentScreenWithItsMessage() {
        MainActivity main = logIn("omar.haddad", "Maple#2024");
        waitUntil(() -> !Helper.sharedHelper().isUpdateToken());

        push(body("Your claim has been paid."));
        Intent intent = tap("Your claim has been paid.");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        open(intent);
        assertEquals("Your claim has been paid.", alertText());

        // a data-only push right after: its notification brings its own message to the open home screen
        push(new RemoteMessage(null, Collections.singletonMap("message", "Please rate our service.")));
        intent = tap("Please rate our service.");
        assertEquals("Please rate our service.", intent.getStringExtra("fcm_message"));
        main.onNewIntent(intent);
        assertEquals("Please rate our service.", alertText());

        // the login screen, open for a logged-in user, hands a push's own message on to the home screen
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        nextStarted(login.get());
        login.newIntent(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("fcm_message", "Welcome back."));
        assertEquals("Welcome back.", nextStarted(login.get()).getStringExtra("fcm_message"));
    }

    @Test
    public void claimScreensReopenTheirStartAndNoScreenOpensLogin() {
        ClaimsApplication.activities.clear();
        push(body("one"));
        assertEquals(LoginActivity.class.getName(), tap("one").getComponent().getClassName());
        Robolectric.buildActivity(AddClaimActivity.class).setup();
        push(body("two"));
        assertEquals(ClaimEntriesActivity.class.getName(), tap("two").getComponent().getClassName());
        ClaimsApplication.activities.add(0, TermsAndConditionsActivity.class);
        push(body("three"));
        assertEquals(ClaimEntriesActivity.class.getName(), tap("three").getComponent().getClassName());
        assertEquals("two", tap("two").getStringExtra("fcm_message"));
        ClaimsApplication.activities.add(0, ClaimSummaryActivity.class);
        push(body("four"));
        assertEquals(MainActivity.class.getName(), tap("four").getComponent().getClassName());
    }

    @Test
    public void refreshedTokenIsSentWhenLoggedInElseFromTheHomeScreen() {
        CCMessagingInstanceIDService service = Robolectric.setupService(CCMessagingInstanceIDService.class);
        service.onTokenRefresh();
        assertTrue(Helper.sharedHelper().isUpdateToken());

        // the home screen sends it once the user is in
        logIn("omar.haddad", "Maple#2024");
        waitUntil(() -> !Helper.sharedHelper().isUpdateToken());

        int dialogs = ShadowDialog.getShownDialogs().size();
        service.onTokenRefresh();
        assertFalse(Helper.sharedHelper().isUpdateToken());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
