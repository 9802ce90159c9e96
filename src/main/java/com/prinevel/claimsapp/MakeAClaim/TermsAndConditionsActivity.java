/*
 * Runs the terms step of the claim flow, where all three checkboxes must be ticked before Continue
 * opens the claim summary and closes this screen. The top bar gets a fixed title, a hidden right
 * button and a left button that only finishes. Back opens the claim entries screen before the
 * default back handling runs. The shared claim entries are written to preferences when instance
 * state is saved and read back when it is restored, so entered claims survive the activity being
 * recreated.
 */
package com.prinevel.claimsapp.MakeAClaim;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Model.ClaimEntries;
import com.prinevel.claimsapp.NotificationActivity;
import com.prinevel.claimsapp.R;

public class TermsAndConditionsActivity extends NotificationActivity implements View.OnClickListener{

    CheckBox[] terms;
    Button btnContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);

        setupTopBar();
        initialize();
    }

    void initialize(){
        // The array size must match the ids bound below, because validate checks every slot;
        // adding a term means growing the array and binding the new id here.
        terms = new CheckBox[3];
        terms[0] = (CheckBox)findViewById(R.id.chk_terms_1);
        terms[1] = (CheckBox)findViewById(R.id.chk_terms_2);
        terms[2] = (CheckBox)findViewById(R.id.chk_terms_3);

        btnContinue = (Button)findViewById(R.id.btn_terms_continue);
        btnContinue.setOnClickListener(this);
    }

    void setupTopBar(){
        TextView tvTitle = (TextView)findViewById(R.id.tv_navigation_title);
        tvTitle.setText("Terms and Conditions");

        findViewById(R.id.btn_top_navigation_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_top_navigation_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the Continue button uses this listener, and the id check keeps any other view from
        // starting the summary.
        if (view.getId() == R.id.btn_terms_continue){
            if (validate() == false)
                return;

            Intent iClaimSummary = new Intent(this, ClaimSummaryActivity.class);
            startActivity(iClaimSummary);

            // Finishing removes this screen from the back stack, so going back from the summary
            // does not return here.
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.terms_and_conditions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops at the first unticked box, shows one alert and returns false; it returns true only
     * when all boxes are ticked.
     */
    boolean validate(){
        for (int i = 0; i < terms.length; i++){
            CheckBox chk = terms[i];
            if (chk.isChecked() == false){
                Helper.sharedHelper().showAlert(this, "Please accept all the terms to continue!");
                return false;
            }
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // The entries screen is started first and the default handling then finishes this one, so
        // back leads to the claim entries list.
        Intent iBack = new Intent(this, ClaimEntriesActivity.class);
        startActivity(iBack);

        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persists the shared claim list so onRestoreInstanceState can reload it if the activity
        // is recreated.
        ClaimEntries.sharedEntries().saveClaimEntries(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        ClaimEntries.sharedEntries().restoreSavedClaimsEntries(this);
    }
}
