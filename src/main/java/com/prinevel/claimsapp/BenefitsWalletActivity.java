/*
 * Shows the signed-in user's current-year limit and their HSA, Wellness and RSP wallet balances.
 * The values are read once from the session user that LoginActivity stores after the employee
 * record loads. onCreate inflates the layout, then initialize wires the top bar and fills the four
 * labels; the back button closes the screen.
 */
package com.prinevel.claimsapp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prinevel.claimsapp.Helper.Session;
import com.prinevel.claimsapp.Model.AccountType;

public class BenefitsWalletActivity extends NotificationActivity {

    // region Declarations
    TextView tvRSPWallet, tvWellnessWallet, tvHSAWallet, tvCurrentYearLimit;
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benefits_wallet);

        initialize();
    }

    void initialize() {

        setupTopBar();

        tvCurrentYearLimit = (TextView) findViewById(R.id.tv_wallet_current_year_limit);
        tvHSAWallet = (TextView) findViewById(R.id.tv_wallet_hsa_amount);
        tvWellnessWallet = (TextView) findViewById(R.id.tv_wallet_wellness_amount);
        tvRSPWallet = (TextView) findViewById(R.id.tv_wallet_rsp_amount);

        // Each value is formatted with "%s" after a literal dollar sign, so a limit of 1500.5
        // shows as "$1500.5", with no rounding or digit grouping.
        tvCurrentYearLimit.setText(String.format("$%s", Session.getInstance().getUser().getCurrentYearLimit()));
        tvHSAWallet.setText(String.format("$%s", Session.getInstance().getUser().getWallets().get(AccountType.HSA)));
        tvWellnessWallet.setText(String.format("$%s", Session.getInstance().getUser().getWallets().get(AccountType.Wellness)));
        tvRSPWallet.setText(String.format("$%s", Session.getInstance().getUser().getWallets().get(AccountType.RSP)));
    }

    void setupTopBar() {

        TextView tvNavigationTitle = (TextView) findViewById(R.id.tv_navigation_title);
        tvNavigationTitle.setText("Benefits Wallet");

        // INVISIBLE hides the right-hand button but keeps its space in the layout.
        findViewById(R.id.btn_top_navigation_right).setVisibility(View.INVISIBLE);

        findViewById(R.id.btn_top_navigation_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
