/*
 * Collects the employer, the employee name and the plan for a claim, then opens
 * ClaimEntriesActivity. The fields are prefilled from the session user, and the spinner lists that
 * user's plans. On resume, a saved "claims" preference sends the user straight to the entries
 * screen with the current plan selection. Without one, the screen finishes once Helper records a
 * successful submission. Continue validates the fields, writes the names back to the session user
 * and records the chosen plan as the session plan type.
 */
package com.prinevel.claimsapp.MakeAClaim;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Helper.Session;
import com.prinevel.claimsapp.Model.ClaimEntries;
import com.prinevel.claimsapp.NotificationActivity;
import com.prinevel.claimsapp.R;

public class ClaimsHomeActivity extends NotificationActivity {
	EditText etEmployer, etEmployee;
	Spinner spAccountType;
	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		initialize();
	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences pref = Helper.sharedHelper().getPreferences(this);
		String savedClaims = pref.getString("claims", null);

		// Unsubmitted entries from an earlier run skip the form and reopen the entries screen
		// using whichever plan the spinner currently shows.
		if (savedClaims != null) {
			ClaimEntries.sharedEntries().restoreSavedClaimsEntries(this);
			startClaim();
		} else {
			if (Helper.sharedHelper().claimSubmittedSuccessfully) {
				finish();
			}
		}		
	}

	void initialize() {
		etEmployer = (EditText) findViewById(R.id.et_home_employer);
		etEmployee = (EditText) findViewById(R.id.et_home_employee);
		spAccountType = (Spinner) findViewById(R.id.spinner_home_account_type);

		ArrayAdapter adpAccountType = new ArrayAdapter<>(
				this, R.layout.item_spinner_dark_text,
				Session.getInstance().getUser().getPlans());
		adpAccountType.setDropDownViewResource(R.layout.item_spinner_dropdown);
		spAccountType.setAdapter(adpAccountType);

		etEmployer.setText(Session.getInstance().getUser().getCompany());
		etEmployee.setText(Session.getInstance().getUser().getFullName());

		setupTopBar();
	}
	
	void startClaim() {
		// ClaimEntriesActivity uses this plan type to look up the account whose available amount
		// caps new entries.
		Session.getInstance().setPlanType(spAccountType.getSelectedItem().toString());
		startActivity(new Intent(this, ClaimEntriesActivity.class));
	}

	/**
	 * Checks are made in order and only the first failure is alerted. The space check uses the
	 * untrimmed text, so a single word with a trailing space passes, while "first" alone fails.
	 */
	boolean validate() {
		if (etEmployer.getText().toString().trim().length() == 0) {
			Helper.sharedHelper()
					.showAlert(this, "Please enter Employer name!");
			return false;
		} else if (etEmployee.getText().toString().trim().length() == 0) {
			Helper.sharedHelper().showAlert(this,
					"Please enter Employee name!");
			return false;
		} else if (etEmployee.getText().toString().contains(" ") == false) {
			Helper.sharedHelper()
					.showAlert(this,
							"Please enter your first and last name separated by space");
			return false;
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	void setupTopBar() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_navigation_title);
		Button btnContinue = (Button) findViewById(R.id.btn_top_navigation_right);

		tvTitle.setText("Claim");
		btnContinue.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.donebutton), null, null, null);
		btnContinue.setText("Continue");

		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View sender) {
				if (validate() == false) {
					return;
				}

				// set values now!
				Session.getInstance().getUser().setCompany(etEmployer.getText().toString());
				Session.getInstance().getUser().setFullName(etEmployee.getText().toString());

				startClaim();
			}
		});

		findViewById(R.id.btn_top_navigation_left).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View sender) {
						finish();
					}
				});
	}
}
