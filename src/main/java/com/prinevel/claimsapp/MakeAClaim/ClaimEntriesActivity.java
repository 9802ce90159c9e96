/*
 * Lists the claims held in the shared ClaimEntries store and lets the user edit, delete, clear,
 * add or submit them. Saved entries are restored at creation, and the list is rebound to a new
 * adapter on every resume. Entries are persisted after a delete and whenever instance state is
 * saved. Adding is refused once the summed claim amounts reach the available amount of the account
 * picked by the session's plan type. Otherwise it opens AddClaimActivity, first fetching expense
 * types into Helper if none are cached. Submitting hands over to TermsAndConditionsActivity and
 * finishes this screen.
 */
package com.prinevel.claimsapp.MakeAClaim;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prinevel.claimsapp.Adapters.ClaimsAdapter;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Helper.Session;
import com.prinevel.claimsapp.Model.Account;
import com.prinevel.claimsapp.Model.Claim;
import com.prinevel.claimsapp.Model.ClaimEntries;
import com.prinevel.claimsapp.Net.CCJSONArray;
import com.prinevel.claimsapp.Net.CCJSONObject;
import com.prinevel.claimsapp.Net.ClaimsService;
import com.prinevel.claimsapp.Net.WebHelperResponseInterface;
import com.prinevel.claimsapp.NotificationActivity;
import com.prinevel.claimsapp.R;

import java.util.Locale;

/*
 * Shows user entered claims!
 */
public class ClaimEntriesActivity extends NotificationActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, WebHelperResponseInterface {

	Button btnSubmitClaim;
	ListView claimsList;
	ClaimsAdapter adapter;
	/**
	 * Row last tapped in the list. The dialog callbacks in onItemClick read this field rather than
	 * their own copy, so it must be set before they run, and a later tap replaces it.
	 */
	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_claims);

		initialize();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh adapter is built on each resume so that entries added or edited in
		// AddClaimActivity appear when the user returns.
		adapter = new ClaimsAdapter(this,
				ClaimEntries.sharedEntries().claims);
		claimsList.setAdapter(adapter);
	}

	/**
	 * Back is swallowed, so this screen finishes itself only through Clear or Submit.
	 */
	@Override
	public void onBackPressed() {
	}

	void initialize() {
		claimsList = (ListView) findViewById(R.id.lv_claims);

		btnSubmitClaim = (Button) findViewById(R.id.btn_submit_claim);
		btnSubmitClaim.setOnClickListener(this);
		// Entries are restored here, before onResume first binds the adapter, so the first list
		// shown already contains the saved claims.
		ClaimEntries.sharedEntries().restoreSavedClaimsEntries(this);

		claimsList.setOnItemClickListener(this);

		setupTopBar();
	}

	void setupTopBar() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_navigation_title);
		Button btnLeft = (Button) findViewById(R.id.btn_top_navigation_left);
		Button btnRight = (Button) findViewById(R.id.btn_top_navigation_right);

		btnLeft.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.cancel), null, null, null);
		btnRight.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.add), null, null, null);

		tvTitle.setText("Claims");
		btnLeft.setText("Clear");
		btnRight.setText("Add");

		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		this.position = pos;

		// The chosen option is identified by comparing its label text, so a changed label must
		// also be changed in the comparisons below. "Cancel" matches neither comparison and just
		// closes the menu.
		final CharSequence[] options = { "Edit Claim", "Delete Claim", "Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("I want to").setItems(options,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (options[which].toString().equalsIgnoreCase(
								"Edit Claim")) {
							Intent intent = new Intent(
									ClaimEntriesActivity.this,
									AddClaimActivity.class);
							// "pos" tells AddClaimActivity which entry to edit. The Add path
							// starts it without this extra.
							intent.putExtra("pos", position);
							startActivity(intent);
						} else if (options[which].toString().equalsIgnoreCase(
								"Delete Claim")) {
							new AlertDialog.Builder(ClaimEntriesActivity.this)
									.setTitle("")
									.setMessage(
											"Are you sure you want to delete this claim?")
									.setPositiveButton(
											"Yes",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													// Removes the entry at the stored row through the
													// adapter, then saves the shared entries so the
													// deletion survives a restart.
													adapter.remove(ClaimEntries
															.sharedEntries().claims
															.get(position));
													ClaimEntries.sharedEntries().saveClaimEntries(ClaimEntriesActivity.this);
												}
											}).setNegativeButton("No", null)
									.show();
						}
					}
				}).show();
	}

	@Override
	public void onClick(View sender) {
		switch (sender.getId()) {
		case R.id.btn_top_navigation_left:
			// With entries present, the user must confirm before both the saved copy and the
			// in-memory list are cleared. With none, the screen simply clears and closes.
			if (ClaimEntries.sharedEntries().claims.size() > 0) {
				new AlertDialog.Builder(ClaimEntriesActivity.this)
						.setTitle("")
						.setMessage(
								"Are you sure you want to clear all entries without submitting the report?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										ClaimEntries.sharedEntries().clearSavedEntries(ClaimEntriesActivity.this);
										ClaimEntries.sharedEntries().claims.clear();
										finish();
									}
								}).setNegativeButton("No", null).show();
			} else {
				ClaimEntries.sharedEntries().claims.clear();
				finish();
			}

			break;

		case R.id.btn_top_navigation_right:
			// The account is looked up by the plan type string stored in the session by
			// ClaimsHomeActivity.
			Account account = Session.getInstance().getUser().getAccounts().get(Session.getInstance().getPlanType());
			
			// Available amount is stored as a string and parsed here. Example: claims of 40.00 and
			// 60.00 total 100.00. Against an available "100" this shows the "equal" message,
			// against "80" the "greater" message, and against "150" it goes on to add.
			if (getTotalClaimAmount() >= Double.parseDouble(account.getAvailableAmount())) {
				String message = String.format(
						Locale.getDefault(),
						"The Total Claim Amount for the ($%.2f) is equal to Total Available Amount ($%.2f). You cannot add more entries at the moment. However, you can still submit the already added claims (visible on the screen).",
						getTotalClaimAmount(), Float.parseFloat(account.getAvailableAmount()));

				if (getTotalClaimAmount() > Double.parseDouble(account.getAvailableAmount())) {
					message = String.format(
							Locale.getDefault(),
							"The Total Claim Amount for the ($%.2f) is greater Total Available Amount ($%.2f). You cannot add more entries at the moment. However, you can still submit the already added claims (visible on the screen).",
							getTotalClaimAmount(), Float.parseFloat(account.getAvailableAmount()));
				}

				Helper.sharedHelper().showAlert(this, message);
			} else {
				// Expense types are cached in Helper. When they are absent they are fetched first,
				// and requestDidFinish opens AddClaimActivity once they arrive.
				if (Helper.sharedHelper().expenseTypes != null) {
					startActivity(new Intent(this, AddClaimActivity.class));	
				} else {
					ClaimsService.sharedHelper.fetchEligibleExpenses(this, this);
				}
				
			}
			break;

		case R.id.btn_submit_claim:
			// Submit needs at least one entry. Otherwise it opens the terms screen and finishes
			// this one, so the summary's back handler must reopen it.
			if (ClaimEntries.sharedEntries().claims.size() == 0) {
				Helper.sharedHelper().showAlert(this,
						"There are no claims to submit!");
			} else {
				startActivity(new Intent(this, TermsAndConditionsActivity.class));
				finish();
			}
			break;
		}
	}

	/**
	 * Sums every entry's amount string parsed as a double. An empty list gives 0, and a
	 * non-numeric amount throws NumberFormatException.
	 */
	double getTotalClaimAmount() {
		double totalAmount = 0;
		for (Claim claim : ClaimEntries.sharedEntries().claims) {
			totalAmount += Double.parseDouble(claim.amount);
		}

		return totalAmount;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Helper.sharedHelper().showAlert(
				this,
				"Please close one or more apps otherwise this app may close unexpectedly!");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persists the shared entries whenever the system saves state, so they can be restored if
		// the process is killed.
		ClaimEntries.sharedEntries().saveClaimEntries(this);
	}

	@Override
	public void requestDidFinish(CCJSONObject response, CCJSONArray expenseTypes) {
		// Callback from fetchEligibleExpenses. It caches the types so later Add taps skip the
		// fetch.
		Helper.sharedHelper().setExpenseTypes(expenseTypes);
		startActivity(new Intent(this, AddClaimActivity.class));	
	}

	@Override
	public void requestDidFail() {
	}
}
