/*
 * Home screen shown after login: it shows the HSA and wellness available balances of the session
 * user, sends button taps to other screens, and opens dialogs for exclusive benefits, referrals
 * and a "more" menu. Which layout sections and prompts appear depends on the decrypted company
 * name kept in preferences. Both network calls go through the user service with this activity as
 * the callback, so the requestType field records which reply requestDidFinish is about to receive.
 * In onResume a pending push-token update runs first, and its completion leads into the
 * employee-detail load when that load was requested.
 */
package com.prinevel.claimsapp;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinevel.claimsapp.ClaimsHistory.ClaimsLogActivity;
import com.prinevel.claimsapp.Forms.CriticalIllnessFormActivity;
import com.prinevel.claimsapp.Forms.DSAIFormActivity;
import com.prinevel.claimsapp.Helper.Defaults;
import com.prinevel.claimsapp.Helper.Encryption;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Helper.Session;
import com.prinevel.claimsapp.Interfaces.AlertResponseInterface;
import com.prinevel.claimsapp.MakeAClaim.ClaimsHomeActivity;
import com.prinevel.claimsapp.Model.Account;
import com.prinevel.claimsapp.Model.AccountType;
import com.prinevel.claimsapp.Model.ClaimEntries;
import com.prinevel.claimsapp.Model.User;
import com.prinevel.claimsapp.Net.CCJSONArray;
import com.prinevel.claimsapp.Net.CCJSONObject;
import com.prinevel.claimsapp.Net.UserService;
import com.prinevel.claimsapp.Net.WebHelperResponseInterface;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

public class MainActivity extends NotificationActivity implements View.OnClickListener, WebHelperResponseInterface {

    /**
     * Tags the request in flight, because the token update and the employee-record fetch share one
     * callback.
     */
    enum RequestType{
        EMPLOYEE_DETAILS,
        UPDATE_TOKEN
    }
    /**
     * Set just before each service call and read by requestDidFinish, so it must describe the call
     * whose reply comes back next.
     */
    RequestType requestType;

    Button btnAvailable, btnMakeClaim, btnMyClaims, btnMyClaims1, btnExclusiveBenefits, btnReferAFriend, btnMore, btnMore1;
    TextView tvHSAAvailableAmount, tvWellnessAvailableAmount;
    SharedPreferences pref;
    /**
     * Taken from the launch intent and cleared once employee details arrive, so later resumes do
     * not fetch the record again.
     */
    boolean shouldLoadEmployeeDetails;
    Boolean showInsurancePolicyAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initialize();
        shouldLoadEmployeeDetails = getIntent().getBooleanExtra("shouldLoadEmployeeDetails", false);
        // The insurance alert and the referral prompt are skipped when the decrypted company name
        // contains either partner name checked here. If decryption fails, getCompanyName returns
        // "prinevel", so those users still get both prompts.
        String companyName = getCompanyName();
        if (!companyName.toLowerCase().contains("beniplus") && !companyName.toLowerCase().contains("mobsquad")){
            initAndShowInsurancePolicyAlert();
            // The visit count goes up by one on each confirmed logout. The prompt shows at 3 and
            // then at every multiple of 6: visits 3, 6, 12 and 18 show it, while 4, 5, 9 and 10 do
            // not.
            int visits = pref.getInt("visits", 0);
            if (visits == 3 || (visits > 3 && visits % 6 == 0))
                referAFriend();
        }


    }

    @Override
    public void onResume(){
        super.onResume();
        // Reapplied on every resume, before the balances are filled in.
        setupMainScreen();
        // The user is null until an employee record has been loaded; the labels then keep their
        // layout text until requestDidFinish sets them.
        if (Session.getInstance().getUser() != null){
            toggleMakeClaimButton(Session.getInstance().getUser().hasPFA());
            HashMap<String,Account> accounts = Session.getInstance().getUser().getAccounts();
            // Expects both HSA and Wellness entries in the account map, because getAvailableAmount
            // is called on each result.
            String hsaAmount = accounts.get(AccountType.HSA).getAvailableAmount();
            String wellnessAmount = accounts.get(AccountType.Wellness).getAvailableAmount();
            tvHSAAvailableAmount.setText(String.format("HSA - $%s Available", hsaAmount));
            tvWellnessAvailableAmount.setText(String.format("WSA - $%s Available", wellnessAmount));
        }
        // Discards dependents kept in the shared defaults by an earlier flow each time the home
        // screen comes back.
        Defaults.sharedDefaults().dependents.clear();
        // The token update comes first. When shouldLoadEmployeeDetails is also set, the load
        // starts from the UPDATE_TOKEN branch of requestDidFinish, which keeps the progress dialog
        // opened here.
        if (Helper.sharedHelper().isUpdateToken()){
            requestType = RequestType.UPDATE_TOKEN;
            Helper.sharedHelper().showProgressDialog(this);
            String token = FirebaseInstanceId.getInstance().getToken();
            UserService.sharedHelper.updatePushNotificationToken(pref, this, token, this);
        }
        else if (shouldLoadEmployeeDetails)
            loadEmployeeDetails(true);
        // The flag is reset before the alert so that the next resume does not repeat it, and the
        // stored claim files are deleted once the submission has succeeded.
        if (Helper.sharedHelper().claimSubmittedSuccessfully){
            Helper.sharedHelper().claimSubmittedSuccessfully = false;
            Helper.sharedHelper().deleteAllFilesInDirectory(Helper.sharedHelper().getClaimsStorageDirectory());
            Helper.sharedHelper().showAlert(MainActivity.this, "Claims Submitted Successfully!");
        }
    }

    /**
     * Lists only the products the user has no active record of. For example, a saved CI true and
     * DSAI false gives a dialog with only the DSAI button, in info mode. When both are true, no
     * dialog appears.
     */
    void initAndShowInsurancePolicyAlert(){
        boolean savedCIValue = pref.getBoolean("HasAnyActiveCIProducts", false);
        boolean savedDSAIValue = pref.getBoolean("HasAnyActiveDSAIProducts", false);
        if (!savedCIValue || !savedDSAIValue) {
            showExclusiveBenefitsDialog(!savedCIValue, !savedDSAIValue, true);
            showInsurancePolicyAlert = false;
        }
    }

    /**
     * Binds the views, registers this activity as their click listener and loads the preferences.
     * pref must be set here because onCreate reads visits from it right after, and every service
     * call passes it on.
     */
    void initialize(){
        btnAvailable = (Button) findViewById(R.id.btn_main_available);
        btnMakeClaim = (Button) findViewById(R.id.btn_main_make_a_claim);
        btnMyClaims = (Button) findViewById(R.id.btn_main_my_claims);
        btnMyClaims1 = (Button) findViewById(R.id.btn_main_my_claims_1);
        btnExclusiveBenefits = (Button) findViewById(R.id.btn_main_exclusive_benefits);
        btnReferAFriend = (Button) findViewById(R.id.btn_main_refer_a_friend);
        btnMore = (Button) findViewById(R.id.btn_main_more);
        btnMore1 = (Button) findViewById(R.id.btn_main_more_1);
        tvHSAAvailableAmount = (TextView) findViewById(R.id.tv_main_hsa_available_amount);
        tvWellnessAvailableAmount = (TextView) findViewById(R.id.tv_main_wellness_available_amount);
        btnAvailable.setOnClickListener(this);
        btnMakeClaim.setOnClickListener(this);
        btnMyClaims.setOnClickListener(this);
        btnMyClaims1.setOnClickListener(this);
        btnExclusiveBenefits.setOnClickListener(this);
        btnReferAFriend.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnMore1.setOnClickListener(this);
        pref = Helper.sharedHelper().getPreferences(this);

        setupTopBar();
    }
    /**
     * The left button is hidden on the home screen. The right button becomes Logout, and its tap
     * is handled by the btn_top_navigation_right case in onClick.
     */
    void setupTopBar(){
        TextView tvTitle = (TextView) findViewById(R.id.tv_navigation_title);
        tvTitle.setText("Home");
        View btnLeft = findViewById(R.id.btn_top_navigation_left);
        btnLeft.setVisibility(View.INVISIBLE);
        Button btnRight = (Button) findViewById(R.id.btn_top_navigation_right);
        btnRight.setText("Logout");
        btnRight.setOnClickListener(this);
        btnRight.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.logoutbutton), null, null, null);
    }

    /**
     * The reply is handled in the EMPLOYEE_DETAILS branch of requestDidFinish. The token-update
     * path passes false because its progress dialog is already on screen.
     */
    public void loadEmployeeDetails(boolean showProgressDialog){
        if (showProgressDialog)
            Helper.sharedHelper().showProgressDialog(this);
        requestType = RequestType.EMPLOYEE_DETAILS;
        UserService.sharedHelper.getEmployeeRecord(pref, this, this);
    }

    /**
     * Shows the referral dialog full screen over a dimmed background (alpha 160 of 255). Any
     * exception while building it is caught below, and then no dialog appears.
     */
    public void referAFriend(){
        try{
            final Dialog dialog = new Dialog(this, R.style.AppTheme);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(160, 0, 0, 0)));
            dialog.setContentView(R.layout.activity_refer_a_friend);
            Button btnReferToPrineVel = (Button) dialog.findViewById(R.id.btn_refer_friend_to_prinevel);
            Button btnReferCancel = (Button) dialog.findViewById(R.id.btn_refer_friend_cancel);
            TextView tvReferText = (TextView) dialog.findViewById(R.id.tv_refer_text);
            SpannableString text = new SpannableString(tvReferText.getText().toString());
            int index = tvReferText.getText().toString().indexOf("$");
            // Bolds the seven characters that start at the first dollar sign in the layout's text.
            text.setSpan(new StyleSpan(Typeface.BOLD), index, index + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvReferText.setText(text);
            dialog.show();
            btnReferToPrineVel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the referral page through an ACTION_VIEW intent, which hands it to
                    // whatever app handles the link, and then closes the dialog.
                    String url = "http://referrals.example/referral_landing/ClientConnect+Referral+Program/1";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    dialog.dismiss();
                }
            });
            btnReferCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }catch (Exception e){}
    }

    /**
     * showCI and showDSAI hide the matching buttons. isInfo chooses between an info web page,
     * whose URL comes from the shared defaults, and the matching application form. The Exclusive
     * Benefits button passes (true, true, false) to get both forms, and
     * initAndShowInsurancePolicyAlert uses info mode.
     */
    void showExclusiveBenefitsDialog(boolean showCI, boolean showDSAI, final boolean isInfo){
        try{
            final Dialog dialog = new Dialog(this, R.style.AppTheme);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(160, 0, 0, 0)));
            dialog.setContentView(R.layout.alert_exclusive_benefits);
            if (!showCI)
                dialog.findViewById(R.id.btn_eb_ci).setVisibility(View.GONE);
            if (!showDSAI)
                dialog.findViewById(R.id.btn_eb_dsai).setVisibility(View.GONE);
            // Listeners are attached even to hidden buttons; a GONE view cannot be tapped, so they
            // stay inactive.
            dialog.findViewById(R.id.btn_eb_ci).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isInfo){
                        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                        intent.putExtra("url", Defaults.sharedDefaults().CIInfoUrl);
                        startActivity(intent);
                    }
                    else{
                        Intent intent = new Intent(MainActivity.this, CriticalIllnessFormActivity.class);
                        startActivity(intent);
                    }
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_eb_dsai).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isInfo){
                        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                        intent.putExtra("url", Defaults.sharedDefaults().DSAIInfoUrl);
                        startActivity(intent);
                    }
                    else{
                        Intent intent = new Intent(MainActivity.this, DSAIFormActivity.class);
                        startActivity(intent);
                    }
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_eb_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }catch (Exception e){}
    }

    /**
     * Sends each tap to its action by view id. Both my-claims ids open the same claims log, and
     * both more ids open the same dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_top_navigation_right:{
                // Logout waits for the confirmation. It then clears the claim entries, the shared
                // defaults and the cached expense types before this activity finishes.
                Helper.sharedHelper().showAlert(this, "Are you sure you want to Log out?", true, new AlertResponseInterface() {
                    @Override
                    public void positiveButtonClicked() {
                        // The visit counter is updated only here, and onCreate reads it to decide
                        // whether to show the referral prompt.
                        pref.edit().putInt("visits", pref.getInt("visits", 0) + 1).apply();
                        ClaimEntries.sharedEntries().claims.clear();
                        Defaults.sharedDefaults().clear(MainActivity.this);
                        Helper.sharedHelper().expenseTypes = null;
                        finish();
                    }
                });
                break;
            }
            case R.id.btn_main_available:{
                Intent intent = new Intent(this, MyAccountSummaryActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_main_make_a_claim:{
                Intent intent = new Intent(this, ClaimsHomeActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_main_my_claims:{
                Intent intent = new Intent(this, ClaimsLogActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_main_my_claims_1:{
                Intent intent = new Intent(this, ClaimsLogActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_main_exclusive_benefits:{
                showExclusiveBenefitsDialog(true, true, false);
                break;
            }
            case R.id.btn_main_refer_a_friend:{
                referAFriend();
                break;
            }
            case R.id.btn_main_more:{
                showMoreDialog();
                break;
            }
            case R.id.btn_main_more_1:{
                showMoreDialog();
                break;
            }
        }
    }

    /**
     * Each menu item opens its screen and then closes the dialog. As in the exclusive-benefits
     * dialog, the CI and DSAI info entries read their URLs from the shared defaults.
     */
    void showMoreDialog(){
        try{
            final Dialog dialog = new Dialog(this, R.style.AppTheme);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(160, 0, 0, 0)));
            dialog.setContentView(R.layout.alert_more);
            dialog.findViewById(R.id.btn_more_change_password).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, ChangePasswordActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_more_how_to_claim).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_more_benefits_wallet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, BenefitsWalletActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_more_info_ci).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                    intent.putExtra("url", Defaults.sharedDefaults().CIInfoUrl);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_more_info_dsai).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                    intent.putExtra("url", Defaults.sharedDefaults().DSAIInfoUrl);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_more_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Keeps "prinevel" when the stored value is missing or decryption throws, the same
            // as getCompanyName.
            String companyName = "prinevel";
            try{
                companyName = Encryption.getInstance().decrypt(this, Helper.sharedHelper().getPreferences(this).getString("company", null));
            }catch (Exception e){}
            // The same company test as setupMainScreen. Partner users lose both insurance info
            // entries.
            if (companyName.toLowerCase().contains("beniplus") || companyName.toLowerCase().contains("mobsquad")){
                dialog.findViewById(R.id.btn_more_info_ci).setVisibility(View.GONE);
                dialog.findViewById(R.id.btn_more_info_dsai).setVisibility(View.GONE);
            }
            dialog.show();
        }catch (Exception e){}

    }

    /**
     * EMPLOYEE_DETAILS builds a User from the "jsonResponse" object, stores it in the Session, and
     * refreshes the balances, the section visibility and the make-claim button. UPDATE_TOKEN
     * clears the update flag, then either starts the detail load or closes the progress dialog.
     */
    @Override
    public void requestDidFinish(CCJSONObject response, CCJSONArray responseArray) {
        switch (requestType){
            case EMPLOYEE_DETAILS:{
                // Cleared first so that a later onResume does not fetch the record again.
                shouldLoadEmployeeDetails = false;
                User user = new User(response.getJSONObject("jsonResponse"));
                Session.getInstance().setUser(user);
                HashMap<String,Account> accounts = Session.getInstance().getUser().getAccounts();
                String hsaAmount = accounts.get(AccountType.HSA).getAvailableAmount();
                String wellnessAmount = accounts.get(AccountType.Wellness).getAvailableAmount();
                tvHSAAvailableAmount.setText(String.format("HSA - $%s Available", hsaAmount));
                tvWellnessAvailableAmount.setText(String.format("WSA - $%s Available", wellnessAmount));
                setupMainScreen();
                toggleMakeClaimButton(user.hasPFA());
                break;
            }
            case UPDATE_TOKEN:{
                // Cleared so the next onResume skips the token update.
                Helper.sharedHelper().setUpdateToken(false);
                if (shouldLoadEmployeeDetails)
                    loadEmployeeDetails(false);
                else
                    Helper.sharedHelper().dismissProgressDialog();
                break;
            }
        }
    }

    /**
     * Enabled only when the user has a PFA (the result of hasPFA); a disabled button is dimmed to
     * 60% opacity.
     */
    void toggleMakeClaimButton(boolean enable){
        btnMakeClaim.setEnabled(enable);
        if (enable)
            btnMakeClaim.setAlpha(1);
        else
            btnMakeClaim.setAlpha(0.6f);
    }

    /**
     * Returns "prinevel" when no company is stored or decryption throws.
     */
    String getCompanyName(){
        String companyName = "prinevel";
        try{
            companyName = Encryption.getInstance().decrypt(this, Helper.sharedHelper().getPreferences(this).getString("company", null));
        }catch (Exception e){}
        return companyName;
    }

    /**
     * Users whose company name matches a partner see only the beni_plus section, and all others
     * see the two custom-care sections. When decryption fails, the default name is used, which
     * leads to the custom-care branch.
     */
    void setupMainScreen(){
        String companyName = getCompanyName();
        if (companyName.toLowerCase().contains("beniplus") || companyName.toLowerCase().contains("mobsquad")){
            findViewById(R.id.ll_custom_care_only).setVisibility(View.GONE);
            findViewById(R.id.ll_custom_care_only_1).setVisibility(View.GONE);
            findViewById(R.id.ll_beni_plus_only).setVisibility(View.VISIBLE);
        }
        else{
            findViewById(R.id.ll_custom_care_only).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_custom_care_only_1).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_beni_plus_only).setVisibility(View.GONE);
        }
    }

    /**
     * Failures from either request are ignored here, and no alert or retry is offered.
     */
    @Override
    public void requestDidFail() {
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on the home screen; logout is used instead.
    }
}
