/*
 * Read-only account summary showing the available, claimed and pending amounts for the HSA and
 * wellness accounts. The values come from the session user once, during onCreate, and are not
 * refreshed while the screen stays open. Each amount is the account's string value with a dollar
 * sign in front, so "250.00" shows as "$250.00" with no rounding or reformatting. The only action
 * is the top bar's left button, which finishes the activity and returns to the previous screen.
 */
package com.prinevel.claimsapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinevel.claimsapp.Helper.Session;
import com.prinevel.claimsapp.Model.Account;
import com.prinevel.claimsapp.Model.AccountType;
import com.prinevel.claimsapp.Model.User;

public class MyAccountSummaryActivity extends NotificationActivity {

    TextView tvHSAAvailableAmount, tvHSAClaimedAmount, tvHSAPendingAmount;
    TextView tvWellnessAvailableAmount, tvWellnessClaimedAmount, tvWellnessPendingAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_summary);
        initialize();
    }

    /**
     * Requires a non-null session user whose account map holds both HSA and Wellness entries,
     * since every getter is called on the looked-up accounts.
     */
    void initialize(){
        setupTopBar();
        tvHSAAvailableAmount = (TextView) findViewById(R.id.tv_account_summary_hsa_available_amount);
        tvHSAClaimedAmount = (TextView) findViewById(R.id.tv_account_summary_hsa_claimed_amount);
        tvHSAPendingAmount = (TextView) findViewById(R.id.tv_account_summary_hsa_pending_amount);
        tvWellnessAvailableAmount = (TextView) findViewById(R.id.tv_account_summary_wellness_available_amount);
        tvWellnessClaimedAmount = (TextView) findViewById(R.id.tv_account_summary_wellness_claimed_amount);
        tvWellnessPendingAmount = (TextView) findViewById(R.id.tv_account_summary_wellness_pending_amount);
        User user = Session.getInstance().getUser();
        Account hsaAccount = user.getAccounts().get(AccountType.HSA);
        Account wellnessAccount = user.getAccounts().get(AccountType.Wellness);
        tvHSAAvailableAmount.setText(String.format("$%s", hsaAccount.getAvailableAmount()));
        tvHSAClaimedAmount.setText(String.format("$%s", hsaAccount.getClaimsAmount()));
        tvHSAPendingAmount.setText(String.format("$%s", hsaAccount.getPendingAmount()));
        tvWellnessAvailableAmount.setText(String.format("$%s", wellnessAccount.getAvailableAmount()));
        tvWellnessClaimedAmount.setText(String.format("$%s", wellnessAccount.getClaimsAmount()));
        tvWellnessPendingAmount.setText(String.format("$%s", wellnessAccount.getPendingAmount()));
    }

    /**
     * Hides the right button, so this screen has no logout, and makes the left button close the
     * screen.
     */
    void setupTopBar(){
        TextView tvTitle = (TextView) findViewById(R.id.tv_navigation_title);
        tvTitle.setText("My Account");
        Button btnRight = (Button) findViewById(R.id.btn_top_navigation_right);
        btnRight.setVisibility(View.INVISIBLE);
        View btnLeft = findViewById(R.id.btn_top_navigation_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
