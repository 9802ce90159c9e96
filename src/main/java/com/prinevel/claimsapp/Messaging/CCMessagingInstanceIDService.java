/*
 * Handles a refreshed push token. If a user is logged in, the token goes to the server at once;
 * otherwise a flag in the shared helper records that the token still needs updating.
 */
package com.prinevel.claimsapp.Messaging;

import com.prinevel.claimsapp.Helper.BooleanExtended;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Net.UserService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class CCMessagingInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token){
        if (Helper.sharedHelper().isUserLoggedIn(this) == BooleanExtended.TRUE)
            UserService.sharedHelper.updatePushNotificationToken(Helper.sharedHelper().getPreferences(this), this, token, null);
        else
            Helper.sharedHelper().setUpdateToken(true);
    }
}
