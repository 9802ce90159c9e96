/*
 * Sends a password-reset request for a username. The button checks that the field is not blank,
 * then calls UserService.forgotPassword with this activity as both the context and the callback. A
 * response shows the server's "Message" from the nested "jsonResponse" object, while a failure is
 * silently ignored. The top-bar back button finishes the activity.
 */
package com.prinevel.claimsapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Net.CCJSONArray;
import com.prinevel.claimsapp.Net.CCJSONObject;
import com.prinevel.claimsapp.Net.UserService;
import com.prinevel.claimsapp.Net.WebHelperResponseInterface;

public class ForgotPasswordActivity extends NotificationActivity implements View.OnClickListener, WebHelperResponseInterface {

    // region Declarations
    SharedPreferences pref;
    EditText etUsername;
    Button btnRequestPassword;
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        initialize();
    }

    void initialize() {

        btnRequestPassword = (Button) findViewById(R.id.btn_request_password);
        etUsername = (EditText) findViewById(R.id.et_forgot_password_username);

        btnRequestPassword.setOnClickListener(this);

        pref = Helper.sharedHelper().getPreferences(this);

        setupTopBar();
    }

    void setupTopBar() {

        findViewById(R.id.btn_top_navigation_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_request_password: {
                if (!validate())
                    return;

                // The raw, untrimmed text is sent; trimming is used only in validate.
                UserService.sharedHelper.forgotPassword(etUsername.getText().toString(), this, this);
            }

            break;
        }
    }

    boolean validate() {

        // A name made only of spaces counts as blank, so "  " is refused with an alert.
        if (etUsername.getText().toString().trim().length() == 0) {
            Helper.sharedHelper().showAlert(this, "Please enter Username!");
            return false;

        } else
            return true;
    }

    // region Callbacks
    @Override
    public void requestDidFinish(CCJSONObject jsonResponse, CCJSONArray jsonArrayResponse) {

        if (jsonResponse != null) {

            // The nested object replaces the outer one; a null response shows no alert at all.
            jsonResponse = jsonResponse.getJSONObject("jsonResponse");

            Helper.sharedHelper().showAlert(ForgotPasswordActivity.this, jsonResponse.getString("Message"));
        }
    }

    @Override
    public void requestDidFail() {

    }
    // endregion
}
