/*
 * Lets the user change their password. The button runs local checks on the three fields, then
 * hands the entered values and the shared preferences to UserService, which reports back through
 * requestDidFinish on this activity. On a response, the server's message is shown and all three
 * fields are emptied; a failed request changes nothing on screen. The top-bar back button finishes
 * the activity.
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

public class ChangePasswordActivity extends NotificationActivity implements View.OnClickListener, WebHelperResponseInterface {

    // region Declarations
    SharedPreferences pref;
    EditText etCurrentPassword, etNewPassword, etConfirmNewPassword;
    Button btnChangePassword;
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        initialize();
    }

    void initialize() {

        btnChangePassword = (Button) findViewById(R.id.btn_change_password);
        etCurrentPassword = (EditText) findViewById(R.id.et_current_password);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        etConfirmNewPassword = (EditText) findViewById(R.id.et_confirm_new_password);

        btnChangePassword.setOnClickListener(this);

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
            case R.id.btn_change_password: {
                if (!validate())
                    return;

                // This activity is passed twice, once as the context and once as the callback that
                // receives the response.
                UserService.sharedHelper.changePassword(etCurrentPassword.getText().toString(), etNewPassword.getText().toString(), etConfirmNewPassword.getText().toString(), pref, this, this);
            }
            break;
        }
    }

    /**
     * Checks run in order and stop at the first failure with a single alert. The current, new and
     * confirmation fields must each be non-blank after trimming, then new and confirmation must
     * match exactly. Trimming applies only to the blank test, so "abc " and "abc" count as a
     * mismatch, and a field holding only spaces is refused.
     */
    boolean validate() {

        if (etCurrentPassword.getText().toString().trim().length() == 0) {
            Helper.sharedHelper().showAlert(this, "Please enter Current Password");
            return false;

        } else if (etNewPassword.getText().toString().trim().length() == 0) {
            Helper.sharedHelper().showAlert(this, "Please enter New Password");
            return false;

        } else if (etConfirmNewPassword.getText().toString().trim().length() == 0) {
            Helper.sharedHelper().showAlert(this, "Please confirm New Password");
            return false;

        } else if (!etNewPassword.getText().toString().equals(etConfirmNewPassword.getText().toString())) {
            Helper.sharedHelper().showAlert(this, "'New Password' and 'Confirm New Password' do not match.");
            return false;

        } else
            return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // region Callbacks
    @Override
    public void requestDidFinish(CCJSONObject jsonResponse, CCJSONArray jsonArrayResponse) {

        if (jsonResponse != null) {

            // The server's message sits in a nested "jsonResponse" object, which replaces the
            // outer one from here on.
            jsonResponse = jsonResponse.getJSONObject("jsonResponse");

            Helper.sharedHelper().showAlert(ChangePasswordActivity.this, jsonResponse.getString("Message"));

            // The fields are cleared only after a non-null response, so an empty reply leaves the
            // entered text in place.
            etCurrentPassword.setText("");
            etNewPassword.setText("");
            etConfirmNewPassword.setText("");
        }
    }

    @Override
    public void requestDidFail() {

    }
    // endregion
}
