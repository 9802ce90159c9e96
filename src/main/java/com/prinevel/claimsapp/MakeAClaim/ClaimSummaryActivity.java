/*
 * Shows the shared claim entries with their total and uploads them when Submit is tapped. On
 * success it saves a picture of the summary to the device's image store, flags the submission in
 * Helper, clears the saved and in-memory entries, and reloads the user's accounts from the
 * response. It then finishes, or, when the response allows, shows a survey dialog that cannot be
 * cancelled. Answering or closing that dialog leads to close(), which may send an opt-out request
 * before finishing. A failed upload only re-enables Submit.
 */
package com.prinevel.claimsapp.MakeAClaim;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prinevel.claimsapp.Adapters.ClaimsAdapter;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Helper.Session;
import com.prinevel.claimsapp.Interfaces.AlertResponseInterface;
import com.prinevel.claimsapp.Model.Claim;
import com.prinevel.claimsapp.Model.ClaimEntries;
import com.prinevel.claimsapp.Net.CCJSONArray;
import com.prinevel.claimsapp.Net.CCJSONObject;
import com.prinevel.claimsapp.Net.ClaimsService;
import com.prinevel.claimsapp.Net.UserService;
import com.prinevel.claimsapp.Net.WebHelperResponseInterface;
import com.prinevel.claimsapp.NotificationActivity;
import com.prinevel.claimsapp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * Displays a summary of all the claims. It also shows the total claim amount and other formalities such as date and copyrights info etc!
 */
public class ClaimSummaryActivity extends NotificationActivity implements
		WebHelperResponseInterface, AlertResponseInterface {

	ListView lvClaims;
	TextView tvTotalClaims, tvCopyrights, tvDate;
	ClaimsAdapter adapter;
	/**
	 * Survey dialog built in showSurvey. It is dismissed by its close button or by
	 * positiveButtonClicked after a survey answer is sent.
	 */
	Dialog dialog;
	Button btnMakeClaim;

	/**
	 * isSurveyMandatory is read from the response before showSurvey runs and decides whether
	 * opting out is offered. optOutOfSurvey follows the dialog's checkbox and is read by close().
	 */
	boolean isSurveyMandatory, optOutOfSurvey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_claim_summary);

		initialize();
		// The total is computed at creation and again when entries are restored; resuming refreshes the
		// list but not the total.
		calculateClaimValues();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming rebinds the list to the current shared entries. The total label is not
		// recomputed here.
		adapter = new ClaimsAdapter(this,
				ClaimEntries.sharedEntries().claims);
		lvClaims.setAdapter(adapter);
	}

	void initialize() {
		setupTopBar();
		lvClaims = (ListView) findViewById(R.id.lv_summary_claims);
		tvTotalClaims = (TextView) findViewById(R.id.tv_summary_total_claims);
		tvCopyrights = (TextView) findViewById(R.id.tv_summary_copyrights);
		tvDate = (TextView) findViewById(R.id.tv_summary_date);
	}

	void setupTopBar() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_navigation_title);
		btnMakeClaim = (Button) findViewById(R.id.btn_top_navigation_right);
		Button btnBack = (Button) findViewById(R.id.btn_top_navigation_left);
		Drawable drawable = getResources()
				.getDrawable(R.drawable.submit);

		tvTitle.setText("Summary");
		btnMakeClaim.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
		btnMakeClaim.setText("Submit");

		btnMakeClaim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View sender) {
				// Disabled for the length of the upload so repeated taps cannot send the claims
				// twice. requestDidFail and the no-survey success path turn it back on.
				btnMakeClaim.setEnabled(false);
				ClaimsService.sharedHelper.sendUploadClaimsRequest(
						ClaimSummaryActivity.this,
						ClaimSummaryActivity.this);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View sender) {
				finish();
			}
		});
	}

	void calculateClaimValues() {
		getTotalClaim();
	}

	void getTotalClaim() {
		double totalClaim = 0.0;
		// Example: amounts "12.5" and "7.25" give "$ 19.75". Under a locale that uses a comma as
		// the decimal separator, the same total shows as "$ 19,75".
		for (int i = 0; i < ClaimEntries.sharedEntries().claims.size(); i++) {
			Claim claim = ClaimEntries.sharedEntries().claims.get(i);
			totalClaim += Double.parseDouble(claim.amount);
		}

		tvTotalClaims.setText(String.format(Locale.getDefault(), "$ %.2f",
				totalClaim));
	}

	@SuppressLint("SimpleDateFormat")
	void captureAndSaveScreenshot() {
		// display hidden controls
		tvCopyrights.setVisibility(View.VISIBLE);
		tvDate.setVisibility(View.VISIBLE);
		tvDate.setText(new SimpleDateFormat("EEEE, dd MMMM yyyy HH:mm:ss")
				.format(new Date()));

		// hide the submit button while capturing
		View btnSubmit = findViewById(R.id.btn_top_navigation_right);
		btnSubmit.setVisibility(View.INVISIBLE);

		// now save snapshot
		View rootView = findViewById(R.id.ll_summary_main).getRootView();
		rootView.setDrawingCacheEnabled(true);
		Bitmap screenshot = rootView.getDrawingCache();

		// hide controls
		tvCopyrights.setVisibility(View.INVISIBLE);
		tvDate.setVisibility(View.INVISIBLE);
		// reset visibility of parent button
		btnSubmit = findViewById(R.id.btn_top_navigation_right);
		btnSubmit.setVisibility(View.VISIBLE);

		try {
			// Stores the bitmap in the shared image collection under the title "Claim", with the
			// current date and time as its description.
			MediaStore.Images.Media.insertImage(getContentResolver(), screenshot,
					"Claim", new SimpleDateFormat("dd MMM yyyy, HH:mm:ss")
							.format(new Date()));
		} catch (Exception e) {

		}
	}

	void saveToSDCard(Bitmap b) throws FileNotFoundException, IOException {
		String path = "Claim_" + System.currentTimeMillis() / 1000 + ".png";
		File rootDir = createRootDirectory();

		File file = new File(rootDir, path);
		file.createNewFile();

		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	public File createRootDirectory() {
		// A "PrineVel" folder at the root of external storage, created on first use.
		File folder = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "PrineVel");
		if (!folder.exists()) {
			folder.mkdirs();
		}

		return folder;
	}

	@Override
	public void requestDidFinish(CCJSONObject jsonResponseObject, CCJSONArray responseArray) {
		// The response is read at two levels. ShowSurvey comes from the top-level object, while
		// account data and the survey permissions come from its "jsonResponse" child.
		CCJSONObject parsedChildJSONObject = jsonResponseObject
				.getJSONObject("jsonResponse");

		boolean showSurvey = jsonResponseObject.getBoolean("ShowSurvey");

		// Either way: capture the summary, clear saved and in-memory entries, refresh the
		// accounts from the response.
		captureAndSaveScreenshot();

		// ClaimsHomeActivity checks this flag on resume and finishes itself once a claim has gone
		// through.
		Helper.sharedHelper().claimSubmittedSuccessfully = true;
		ClaimEntries.sharedEntries().clearSavedEntries(ClaimSummaryActivity.this);
		ClaimEntries.sharedEntries().claims.clear();

		Session.getInstance().getUser().setupAccounts(parsedChildJSONObject);

		// Only this path re-enables Submit. On the survey path the button stays disabled until the
		// screen finishes.
		if (showSurvey == false) {
			// Without a survey the screen leaves at once.
			btnMakeClaim.setEnabled(true);
			finish();
		} else {
			isSurveyMandatory = parsedChildJSONObject
					.getBoolean("IsSurveyMandatory");
			// If the employee may not take the survey, the screen finishes without showing it.
			if (parsedChildJSONObject.getBoolean("CanEmployeeTakeSurvey"))
				showSurvey();
			else
				finish();
		}
	}

	@Override
	public void requestDidFail() {
		btnMakeClaim.setEnabled(true);
	}

	public void showSurvey() {
		// The window background is a dark grey at alpha 215 of 255, so the screen behind shows
		// faintly.
		dialog = new Dialog(this, R.style.AppTheme);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.argb(215, 63,
						63, 63)));
		dialog.setContentView(R.layout.activity_survey);
		// Back and outside touches cannot dismiss the dialog. It ends only through its close
		// button or after a survey answer is sent.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		// Bind views
		Button btnVeryLikely = (Button) dialog
				.findViewById(R.id.btn_very_likely);
		Button btnLikely = (Button) dialog.findViewById(R.id.btn_likely);
		Button btnLessLikely = (Button) dialog
				.findViewById(R.id.btn_less_likely);
		Button btnNotLikely = (Button) dialog.findViewById(R.id.btn_not_likely);
		ImageButton btnClose = (ImageButton) dialog
				.findViewById(R.id.btn_survey_close);
		CheckBox chkBoxOptOut = (CheckBox) dialog.findViewById(R.id.chk_opt_out);

		// When the survey is mandatory the opt-out checkbox is removed, so optOutOfSurvey cannot
		// be set.
		if (isSurveyMandatory) {
			chkBoxOptOut.setVisibility(View.GONE);
		}

		btnVeryLikely.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View sender) {
				submitSurvey(0);
			}
		});

		btnLikely.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View sender) {
				submitSurvey(1);
			}
		});
		btnLessLikely.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View sender) {
				// option 3 coming under "Likely" as well
				submitSurvey(1);
			}
		});
		btnNotLikely.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View sender) {
				submitSurvey(2);
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View sender) {
				dialog.dismiss();
				close();
			}
		});

		chkBoxOptOut
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						optOutOfSurvey = isChecked;
					}
				});

		dialog.show();
	}

	/**
	 * Leaves the screen after the survey dialog is done. It sends an opt-out request only if the
	 * user ticked the box on a survey that is not mandatory, and no callback is passed.
	 */
	void close() {
		Helper.sharedHelper().clearProvince(this);
		
		if (optOutOfSurvey && isSurveyMandatory == false) {
			// send opt out request!
			UserService.sharedHelper.optOutOfSurvey(Helper.sharedHelper().getPreferences(this), 
					this, 
					null);
		}

		finish();
	}
	
	/**
	 * The index picks a response string in array order, so 0 gives the very-likely text. Both
	 * success and failure show an alert whose positive button calls positiveButtonClicked on this
	 * activity.
	 */
	void submitSurvey(int satisfactionIndex) {
		String[] satisfactionArray = { getResources().getString(R.string.survey_response_very_likely),
				getResources().getString(R.string.survey_response_likely),
				getResources().getString(R.string.survey_response_less_likely),
				getResources().getString(R.string.survey_response_not_likely), 
		};

		String satisfactionLevel = satisfactionArray[satisfactionIndex];

		Helper.sharedHelper().showProgressDialog(ClaimSummaryActivity.this);
		UserService.sharedHelper.submitSurvey(satisfactionLevel, Helper.sharedHelper().getPreferences(this), 
				ClaimSummaryActivity.this, 
				new WebHelperResponseInterface() {
					
					@Override
					public void requestDidFinish(CCJSONObject jsonResponseObject, CCJSONArray responseArray) {
						AlertResponseInterface interfaceResponder = ClaimSummaryActivity.this;
						Helper.sharedHelper().showAlert(ClaimSummaryActivity.this, 
								"Thank you for participating in the survey", false,
								interfaceResponder);	
					}
					
					@Override
					public void requestDidFail() {
						AlertResponseInterface interfaceResponder = ClaimSummaryActivity.this;
						Helper.sharedHelper().showAlert(ClaimSummaryActivity.this, 
								"The survey submission was not successful. We will try again with the next claim submission.", false,
								interfaceResponder);	
					}
				});
	}

	@Override
	public void onBackPressed() {
		// The entries screen finished itself on submit, so it is started again here before this
		// screen closes.
		startActivity(new Intent(this, ClaimEntriesActivity.class));
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ClaimEntries.sharedEntries().saveClaimEntries(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the entries and recomputes the total, because the label text is not carried
		// over when the screen is recreated.
		ClaimEntries.sharedEntries().restoreSavedClaimsEntries(this);
		calculateClaimValues();
	}

	@Override
	public void positiveButtonClicked() {
		dialog.dismiss();
		close();
	}

}
