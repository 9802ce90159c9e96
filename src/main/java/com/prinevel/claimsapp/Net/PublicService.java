package com.prinevel.claimsapp.Net;

import android.app.Activity;

import com.prinevel.claimsapp.Enums.RequestType;

/**
 * Requests that need no login.
 */
public class PublicService {

    public static PublicService sharedHelper = new PublicService();

    /**
     * Answers the minimum app version as jsonResponse.version.
     */
    public void checkAppVersion(Activity activity, WebHelperResponseInterface callback) {
        WebHelper.sharedHelper.sendRequest(activity, RequestType.AppVersionCheck, "GET", "/api/version", null, null, callback);
    }
}
