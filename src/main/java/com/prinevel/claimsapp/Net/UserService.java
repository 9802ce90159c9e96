/*
 * Wraps each account and survey endpoint as one call to WebHelper.sendRequest, fixing its request
 * type, HTTP method, path and JSON body. Passing prefs makes WebHelper add the stored token as the
 * Authorization header; login and forgotPassword pass null, so they go out without one. Every
 * method returns at once, and the answer reaches the callback later on the main thread.
 */
package com.prinevel.claimsapp.Net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.prinevel.claimsapp.Enums.RequestType;

/**
 * Login, the employee record, passwords, the survey and the push token. All but login and forgot
 * password send the stored token.
 */
public class UserService {

    /**
     * Single shared instance; the class holds no fields of its own, so any caller may use it.
     */
    public static UserService sharedHelper = new UserService();

    /**
     * The token call: jsonResponse has token_type, access_token and ".expires", and isTokenCall is
     * set beside it.
     */
    public void login(String userName, String password, Activity activity, WebHelperResponseInterface callback) {
        // Nothing here saves the returned token; later calls only send one if it has been written
        // into the prefs they pass.
        WebHelper.sharedHelper.sendRequest(activity, RequestType.Token, "POST", "/api/token",
                WebHelper.body("UserName", userName, "Password", password), null, callback);
    }

    public void getEmployeeRecord(SharedPreferences prefs, Activity activity, WebHelperResponseInterface callback) {
        // A GET with a null body, so WebHelper opens no output stream and sets no Content-Type.
        WebHelper.sharedHelper.sendRequest(activity, RequestType.Employee, "GET", "/api/employee", null, prefs, callback);
    }

    public void forgotPassword(String userName, Activity activity, WebHelperResponseInterface callback) {
        WebHelper.sharedHelper.sendRequest(activity, RequestType.ForgotPassword, "POST", "/api/account/forgot-password",
                WebHelper.body("UserName", userName), null, callback);
    }

    public void changePassword(String currentPassword, String newPassword, String confirmPassword, SharedPreferences prefs,
                               Activity activity, WebHelperResponseInterface callback) {
        // All three values are sent as given; nothing here compares the new and confirm passwords.
        WebHelper.sharedHelper.sendRequest(activity, RequestType.ChangePassword, "POST", "/api/account/change-password",
                WebHelper.body("CurrentPassword", currentPassword, "NewPassword", newPassword, "ConfirmPassword", confirmPassword),
                prefs, callback);
    }

    /**
     * context may be a Service; callback may be null. A null token clears the stored one.
     */
    public void updatePushNotificationToken(SharedPreferences prefs, Context context, String token, WebHelperResponseInterface callback) {
        // Takes a Context rather than an Activity, so when a Service calls it WebHelper's Activity
        // checks skip the progress dialog and the alert.
        WebHelper.sharedHelper.sendRequest(context, RequestType.UpdateToken, "POST", "/api/account/push-token",
                WebHelper.body("Token", token), prefs, callback);
    }

    public void optOutOfSurvey(SharedPreferences prefs, Activity activity, WebHelperResponseInterface callback) {
        // An empty but non-null body, so the JSON text {} is still written, with a Content-Type
        // header.
        WebHelper.sharedHelper.sendRequest(activity, RequestType.OptOutFromSurvey, "POST", "/api/survey/opt-out",
                WebHelper.body(), prefs, callback);
    }

    public void submitSurvey(String satisfactionLevel, SharedPreferences prefs, Activity activity, WebHelperResponseInterface callback) {
        // The level goes into the body as a JSON string, exactly as the caller passes it.
        WebHelper.sharedHelper.sendRequest(activity, RequestType.Survey, "POST", "/api/survey",
                WebHelper.body("SatisfactionLevel", satisfactionLevel), prefs, callback);
    }
}
