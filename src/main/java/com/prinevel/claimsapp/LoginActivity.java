/*
 * Signs users in with a two-step exchange and sends users who are already signed in straight to
 * MainActivity. initialize either clears leftover claims and defaults when the stored login is not
 * valid, or forwards to MainActivity carrying any push message. Tapping login calls
 * UserService.login; the token response comes back to requestDidFinish, which stores an encoded
 * auth header and expiry in preferences and asks for the employee record. That second response
 * builds the session User, saves the company, product flags and remembered username, and opens
 * MainActivity. onResume refills the username when one was remembered.
 */
package com.prinevel.claimsapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prinevel.claimsapp.Custom.BackgroundImageView;
import com.prinevel.claimsapp.Helper.BooleanExtended;
import com.prinevel.claimsapp.Helper.Defaults;
import com.prinevel.claimsapp.Helper.Encryption;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Helper.Session;
import com.prinevel.claimsapp.Model.ClaimEntries;
import com.prinevel.claimsapp.Model.User;
import com.prinevel.claimsapp.Net.CCJSONArray;
import com.prinevel.claimsapp.Net.CCJSONObject;
import com.prinevel.claimsapp.Net.UserService;
import com.prinevel.claimsapp.Net.WebHelperResponseInterface;

public class LoginActivity extends NotificationActivity implements View.OnClickListener, WebHelperResponseInterface {
    // region Declarations
    SharedPreferences pref;
    CheckBox chkRememberMe;
    Button btnLogin, btnForgotPassword;
    EditText etUsername, etPassword;
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initialize();
    }

    @Override
    public void onNewIntent(Intent intent) {

        // When this activity is reused, an intent carrying "fcm_message" for a valid login is
        // forwarded to MainActivity; any other intent gets the default handling.
        String fcmMessage = intent.getStringExtra("fcm_message");

        if (fcmMessage != null && Helper.sharedHelper().isUserLoggedIn(this) == BooleanExtended.TRUE) {

            Intent mainActivityIntent = new Intent(this, MainActivity.class);

            mainActivityIntent.putExtra("shouldLoadEmployeeDetails", true);
            mainActivityIntent.putExtra("fcm_message", fcmMessage);
            // SINGLE_TOP reuses MainActivity if it is already on top, so the message arrives
            // through that instance's onNewIntent instead of starting a new instance.
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(mainActivityIntent);

        } else
            super.onNewIntent(intent);
    }

    void initialize() {

        btnLogin = (Button) findViewById(R.id.btn_login);
        btnForgotPassword = (Button) findViewById(R.id.btn_login_forgot_password);
        etUsername = (EditText) findViewById(R.id.et_login_username);
        etPassword = (EditText) findViewById(R.id.et_login_password);
        chkRememberMe = (CheckBox) findViewById(R.id.chk_remember_me);

        btnLogin.setOnClickListener(this);
        btnForgotPassword.setOnClickListener(this);

        pref = Helper.sharedHelper().getPreferences(this);

        BooleanExtended userLoggedIn = Helper.sharedHelper().isUserLoggedIn(this);

        // Any result other than TRUE signs the user out locally by clearing claims and defaults.
        // NOT_FOUND means there was no earlier login, so only the remaining results show the
        // session-expired alert.
        if (userLoggedIn != BooleanExtended.TRUE) {

            ClaimEntries.sharedEntries().claims.clear();
            Defaults.sharedDefaults().clear(this);

            if (userLoggedIn != BooleanExtended.NOT_FOUND)
                Helper.sharedHelper().showAlert(this, "Sorry! Your session has expired. Please log in again!");

            Defaults.sharedDefaults().clear(this);

        } else {
            // A valid login skips the form; the push message is copied into the intent only when
            // the launching intent carried one.
            String fcmMessage = getIntent().getStringExtra("fcm_message");
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            mainActivityIntent.putExtra("shouldLoadEmployeeDetails", true);

            if (fcmMessage != null) {
                mainActivityIntent.putExtra("fcm_message", fcmMessage);
            }

            startActivity(mainActivityIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        BackgroundImageView ivBackground = (BackgroundImageView) findViewById(R.id.iv_background);
        ivBackground.refresh();

        try {
            // The username is stored encrypted under "user" only when remember me was checked. Any
            // exception during decryption is printed, and the field and checkbox are left as they
            // were.
            String username = Encryption.getInstance().decrypt(this, Helper.sharedHelper().getPreferences(this).getString("user", null));
            etUsername.setText(username);

            chkRememberMe.setChecked(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        Intent intent;

        switch (view.getId()) {
            case R.id.btn_login:
                if (!validate())
                    return;

                // The reply arrives in requestDidFinish, first as the token call.
                UserService.sharedHelper.login(etUsername.getText().toString(), etPassword.getText().toString(), this, this);
                break;

            case R.id.btn_login_forgot_password:
                intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
                break;
        }
    }

    boolean validate() {

        if (etUsername.getText().toString().trim().length() == 0) {
            Helper.sharedHelper().showAlert(this, "Please enter Username!");
            return false;

        } else if (etPassword.getText().toString().trim().length() == 0) {
            Helper.sharedHelper().showAlert(this, "Please enter Password!");
            return false;

        } else
            return true;
    }

    // region Callbacks
    @Override
    public void requestDidFinish(CCJSONObject jsonResponse, CCJSONArray jsonArrayResponse) {

        CCJSONObject response = jsonResponse.getJSONObject("jsonResponse");

        // The call type flag sits on the outer object, the payload under "jsonResponse"
        if (jsonResponse.getBoolean("isTokenCall")) {

            // Joins the token type and the token with one space, so "Bearer" and "xyz" give
            // "Bearer xyz". This value is encoded together with a fresh timestamp, and both are
            // stored for later requests.
            String token = response.getString("token_type") + " " + response.getString("access_token");

            SharedPreferences.Editor editor = pref.edit();

            String strDate = Helper.sharedHelper().getTimeStampString();
            String header = Helper.sharedHelper().getEncodedHeader(token, strDate);
            editor.putString("timestamp", strDate);
            editor.putString("header", header);
            // The ".expires" text is parsed with this pattern and stored as whole seconds since
            // the epoch, in string form: a Date of 1700000000123 ms becomes "1700000000".
            editor.putString("expires_on", Helper.sharedHelper().stringToDate(response.getString(".expires"), "EEE, dd MMM yyyy HH:mm:ss ZZZ").getTime() / 1000 + "");

            editor.apply();

            // This is the second step; its reply comes back to this method with isTokenCall false.
            UserService.sharedHelper.getEmployeeRecord(pref, this, this);

        } else {
            User user = new User(response);

            // Assigning data to Session class
            Session.getInstance().setUser(user);

            SharedPreferences.Editor editor = pref.edit();

            // Storing company with encryption
            try {
                // If encryption throws, the company is not saved and the login still continues.
                editor.putString("company", Encryption.getInstance().encrypt(this, user.getCompany())).apply();

            } catch (Exception ignored) {}

            // MainActivity's insurance alert offers only the products the company lacks
            editor.putBoolean("HasAnyActiveCIProducts", user.hasActiveCI())
                    .putBoolean("HasAnyActiveDSAIProducts", user.hasActiveDSAI()).apply();

            // Remember me stores the encrypted username for onResume; when the box is unchecked,
            // any earlier saved name is removed.
            if (chkRememberMe.isChecked()) {
                // Storing user with encryption
                try {
                    editor.putString("user", Encryption.getInstance().encrypt(this, etUsername.getText().toString()));
                    editor.apply();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                editor.remove("user").apply();
            }

            Helper.sharedHelper().setUpdateToken(true);

            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // The password box is emptied after MainActivity is launched, so coming back to this
            // screen shows no password.
            etPassword.setText("");
        }
    }

    @Override
    public void requestDidFail() {

    }
    // endregion
}
