/*
 * The intent decides the mode: the form either builds a new Claim or replaces an entry of the
 * shared ClaimEntries, and saving validates, writes the entries to preferences and closes.
 * Receipts come from the camera or a chosen picture. They are scaled down, rewritten as JPEG and
 * tracked by imagePath. View-only mode disables the fields and fetches the receipt through
 * ClaimsService into downloadDidFinish. The camera target and the receipt path survive recreation
 * through the saved instance state.
 */
package com.prinevel.claimsapp.MakeAClaim;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.util.IOUtils;
import com.prinevel.claimsapp.ClaimsHistory.PDFViewerActivity;
import com.prinevel.claimsapp.Helper.BitmapLoader;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Helper.Session;
import com.prinevel.claimsapp.Interfaces.FileDownloadInterface;
import com.prinevel.claimsapp.Model.Claim;
import com.prinevel.claimsapp.Model.ClaimEntries;
import com.prinevel.claimsapp.Model.ClaimHistory;
import com.prinevel.claimsapp.Net.CCJSONArray;
import com.prinevel.claimsapp.Net.CCJSONObject;
import com.prinevel.claimsapp.Net.ClaimsService;
import com.prinevel.claimsapp.NotificationActivity;
import com.prinevel.claimsapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Adds a claim (no extras), edits the one at "pos", or shows a past "claimHistory" read-only
 * ("isViewOnlyMode") with its receipt.
 */
public class AddClaimActivity extends NotificationActivity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener, FileDownloadInterface {

	EditText etPatientName, etDate, etAmount;
	Spinner spExpenseType;
	ImageView ivReceipt;
	Button btnTakePhoto, btnChoosePicture, btnViewReceipt;
	DatePickerDialog datePickerDialog;

	// Display names and server keys of the expense types, index for index.
	ArrayList<String> expenseTypeNames = new ArrayList<>();
	ArrayList<String> expenseTypeKeys = new ArrayList<>();

	/**
	 * -1, when there is no "pos", means a new claim. Otherwise it is the index into ClaimEntries'
	 * claims that saveClaim replaces.
	 */
	int position;
	boolean isViewOnlyMode;
	/**
	 * Only set in view-only mode. Its fields fill the form and its id fetches the receipt.
	 */
	ClaimHistory claimHistory;
	// The receipt kept for the claim, and the file the camera is writing to.
	String imagePath;
	String mCurrentPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_claim);

		// After process death the entries (and the plan) are back only in preferences.
		if (savedInstanceState != null && ClaimEntries.sharedEntries().claims.size() == 0) {
			// This only restores when the shared list came back empty, so entries still in memory
			// are not overwritten by the stored copy.
			ClaimEntries.sharedEntries().restoreSavedClaimsEntries(this);
		}

		// This runs before the saved state is read, so a receipt picked before recreation replaces
		// the one fillClaim loaded from the stored claim.
		initialize();

		if (savedInstanceState != null) {
			// This is read even when null, so a camera result arriving after recreation still
			// knows which file to read.
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
			if (savedInstanceState.containsKey("imagePath")) {
				imagePath = savedInstanceState.getString("imagePath");
				showReceipt();
			}
		}
	}

	void initialize() {
		position = getIntent().getIntExtra("pos", -1);
		isViewOnlyMode = getIntent().getBooleanExtra("isViewOnlyMode", false);
		claimHistory = (ClaimHistory) getIntent().getSerializableExtra("claimHistory");

		etPatientName = (EditText) findViewById(R.id.et_add_claim_patient_name);
		etDate = (EditText) findViewById(R.id.et_add_claim_date);
		etAmount = (EditText) findViewById(R.id.et_add_claim_amount);
		spExpenseType = (Spinner) findViewById(R.id.spinner_add_claim_expense_type);
		ivReceipt = (ImageView) findViewById(R.id.iv_add_claim_receipt);
		btnTakePhoto = (Button) findViewById(R.id.btn_add_claim_take_photo);
		btnChoosePicture = (Button) findViewById(R.id.btn_add_claim_choose_picture);
		btnViewReceipt = (Button) findViewById(R.id.btn_add_claim_view_receipt);

		btnTakePhoto.setOnClickListener(this);
		btnChoosePicture.setOnClickListener(this);
		btnViewReceipt.setOnClickListener(this);
		etDate.setOnClickListener(this);

		// View-only mode never builds the expense lists or the date picker.
		if (isViewOnlyMode) {
			setupViewOnly();
		} else {
			setupExpenseTypes();
			setupDatePicker();
			btnViewReceipt.setVisibility(View.GONE);

			// fillClaim needs the expense lists already built to find the claim's type among them.
			if (position >= 0) {
				fillClaim(ClaimEntries.sharedEntries().claims.get(position));
			}
		}

		setupTopBar();
	}

	void setupTopBar() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_navigation_title);
		Button btnRight = (Button) findViewById(R.id.btn_top_navigation_right);

		findViewById(R.id.btn_top_navigation_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View sender) {
				finish();
			}
		});

		if (isViewOnlyMode) {
			tvTitle.setText("Claim");
			btnRight.setVisibility(View.INVISIBLE);
		} else {
			tvTitle.setText("Add Claim");
			btnRight.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.donebutton), null, null, null);
			btnRight.setText("Save");
			btnRight.setOnClickListener(this);
		}
	}

	/**
	 * The types of the plan chosen on ClaimsHomeActivity; none when they were never fetched.
	 */
	void setupExpenseTypes() {
		if (Helper.sharedHelper().expenseTypes != null) {
			// expenseTypes maps a plan to its types. A plan with no entry leaves both lists empty,
			// and validate then reports that no type is selected.
			CCJSONArray types = Helper.sharedHelper().expenseTypes.get(Session.getInstance().getPlanType());
			if (types != null) {
				for (int i = 0; i < types.length(); i++) {
					CCJSONObject type = types.getJSONObj(i);
					// "Value" is the shown name and "Key" the server key. CCJSONObject gives ""
					// for either when it is missing.
					expenseTypeNames.add(type.getString("Value"));
					expenseTypeKeys.add(type.getString("Key"));
				}
			}
		}
		setSpinnerItems(expenseTypeNames);
	}

	void setSpinnerItems(ArrayList<String> items) {
		// The adapter holds this very list, so a row added to it later shows after
		// notifyDataSetChanged.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_dark_text, items);
		adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
		spExpenseType.setAdapter(adapter);
	}

	void setupDatePicker() {
		// The picker starts on today. onClick moves it to the field's date before each show.
		Calendar now = Calendar.getInstance();
		datePickerDialog = new DatePickerDialog(this, this, now.get(Calendar.YEAR),
				now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
	}

	void fillClaim(Claim claim) {
		etPatientName.setText(claim.patientName);
		etDate.setText(claim.date);
		etAmount.setText(claim.amount);

		// For example, with keys ["A", "B"] and a stored key "C", "C" is appended and index
		// becomes 2.
		int index = expenseTypeKeys.indexOf(claim.typeOfExpenseKey);
		if (index < 0) {
			// A type no longer in the list is kept, so saving unchanged does not lose it.
			expenseTypeNames.add(claim.typeOfExpense);
			expenseTypeKeys.add(claim.typeOfExpenseKey);
			((ArrayAdapter<?>) spExpenseType.getAdapter()).notifyDataSetChanged();
			index = expenseTypeKeys.size() - 1;
		}
		spExpenseType.setSelection(index);

		imagePath = claim.file;
		// The receipt is decoded scaled down to the required size, the same way as a fresh
		// picture.
		showReceipt();
	}

	void setupViewOnly() {
		etPatientName.setText(claimHistory.claimPatientName);
		etDate.setText(claimHistory.claimDate);
		// claimAmount must parse as a float. For example, "12.5" shows as "$12.50".
		etAmount.setText(String.format("$%.2f", Float.parseFloat(claimHistory.claimAmount)));
		ArrayList<String> type = new ArrayList<>();
		type.add(claimHistory.claimExpenseType);
		// The spinner gets a one-item list holding the recorded type, not the plan's types.
		setSpinnerItems(type);

		etPatientName.setEnabled(false);
		etDate.setEnabled(false);
		etAmount.setEnabled(false);
		spExpenseType.setEnabled(false);

		btnTakePhoto.setVisibility(View.GONE);
		btnChoosePicture.setVisibility(View.GONE);
		ivReceipt.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View sender) {
		switch (sender.getId()) {
		case R.id.btn_top_navigation_right:
			saveClaim();
			break;

		case R.id.et_add_claim_date:
			// datePickerDialog only exists outside view-only mode.
			if (datePickerDialog == null)
				break;
			// The picker opens on the chosen date, or on today while none is chosen.
			Calendar cal = Calendar.getInstance();
			if (etDate.getText().length() > 0) {
				// This uses the same pattern onDateSet writes, so a chosen date reads back. If it
				// gives null, the picker stays on today.
				Date date = Helper.sharedHelper().stringToDate(etDate.getText().toString(), "dd MMMM, yyyy");
				if (date != null)
					cal.setTime(date);
			}
			datePickerDialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
			break;

		case R.id.btn_add_claim_take_photo:
			showCamera();
			break;

		case R.id.btn_add_claim_choose_picture:
			showGallery();
			break;

		case R.id.btn_add_claim_view_receipt:
			Helper.sharedHelper().showProgressDialog(this);
			// The answer arrives in downloadDidFinish or downloadDidFail, with this activity as
			// both context and callback.
			ClaimsService.sharedHelper.downloadClaimDocument(claimHistory.claimId, this, this);
			break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		// The picker's month is zero-based like Calendar's own, so it passes through unchanged.
		cal.set(year, monthOfYear, dayOfMonth);
		etDate.setText(Helper.sharedHelper().getFormattedDate(cal.getTime(), "dd MMMM, yyyy"));
	}

	boolean validate() {
		// Checks run in the order of the form and stop at the first failure, so only one alert
		// shows.
		if (etPatientName.getText().toString().trim().length() == 0) {
			Helper.sharedHelper().showAlert(this, "Please enter Patient Name!");
			return false;
		} else if (etDate.getText().toString().trim().length() == 0) {
			Helper.sharedHelper().showAlert(this, "Please select Date!");
			return false;
		} else if (spExpenseType.getSelectedItemPosition() < 0) {
			Helper.sharedHelper().showAlert(this, "Please select Type of Expense!");
			return false;
		} else if (etAmount.getText().toString().trim().length() == 0) {
			Helper.sharedHelper().showAlert(this, "Please enter Amount!");
			return false;
		} else if (imagePath == null) {
			Helper.sharedHelper().showAlert(this, "Please attach a picture of the receipt!");
			return false;
		}

		// ClaimEntriesActivity sums the amounts with Double.parseDouble.
		try {
			// This runs after the empty check. For example, "12.50" passes, while "12,50" or "$12"
			// fail.
			Double.parseDouble(etAmount.getText().toString().trim());
		} catch (NumberFormatException e) {
			Helper.sharedHelper().showAlert(this, "Please enter a valid Amount!");
			return false;
		}

		return true;
	}

	void saveClaim() {
		if (!validate())
			return;

		int typeIndex = spExpenseType.getSelectedItemPosition();

		Claim claim = new Claim();
		claim.patientName = etPatientName.getText().toString().trim();
		// The date is kept as the shown text in "dd MMMM, yyyy" form. The name and amount are
		// trimmed.
		claim.date = etDate.getText().toString();
		// Names and keys were filled index for index, so one spinner position picks both.
		claim.typeOfExpense = expenseTypeNames.get(typeIndex);
		claim.typeOfExpenseKey = expenseTypeKeys.get(typeIndex);
		claim.amount = etAmount.getText().toString().trim();
		claim.file = imagePath;

		// Editing replaces the entry in place, so its position in the list stays the same.
		if (position >= 0)
			ClaimEntries.sharedEntries().claims.set(position, claim);
		else
			ClaimEntries.sharedEntries().claims.add(claim);

		// The entries go to preferences right away, which is what onCreate restores from after
		// process death.
		ClaimEntries.sharedEntries().saveClaimEntries(this);
		finish();
	}

	void showCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (cameraIntent.resolveActivity(getPackageManager()) != null) {
			// A random 15-character name under the claims directory gives each photo a fresh file.
			File photoFile = new File(Helper.sharedHelper().getClaimsStorageDirectory(),
					Helper.sharedHelper().getRandomString(15) + ".jpg");
			// Remember the path for onActivityResult
			mCurrentPhotoPath = photoFile.getAbsolutePath();

			// The camera writes the picture into this file itself, so the result intent carries no
			// image.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(cameraIntent, Helper.REQUEST_IMAGE_CAPTURE);
		} else {
			Helper.sharedHelper().showAlert(this, "Camera Error! Please try again later");
		}
	}

	void showGallery() {
		Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
		galleryIntent.setType("image/*");

		if (galleryIntent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(galleryIntent, Helper.REQUEST_IMAGE_FROM_GALLERY);
		} else {
			Helper.sharedHelper().showAlert(this, "No app to choose a picture from!");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker changes nothing and keeps the current receipt.
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == Helper.REQUEST_IMAGE_CAPTURE) {
			processImage(mCurrentPhotoPath);
			mCurrentPhotoPath = null;

		} else if (requestCode == Helper.REQUEST_IMAGE_FROM_GALLERY && data != null && data.getData() != null) {
			String path;
			try {
				InputStream inputStream = getContentResolver().openInputStream(data.getData());
				// The chosen picture is first copied into a local jpg file, because processImage
				// reads and rewrites a file path.
				path = Helper.sharedHelper().saveFile(inputStream, "jpg");
			} catch (Exception e) {
				// An exception becomes the same "Error: " form, so the one check below covers both
				// kinds of failure.
				path = "Error: " + e.getLocalizedMessage();
			}

			if (path.startsWith("Error: "))
				Helper.sharedHelper().showAlert(this, path);
			else
				processImage(path);
		}
	}

	/**
	 * Scales the picture at path down, saves it back there as JPEG and makes it the receipt.
	 */
	void processImage(String path) {
		try {
			// The picture is decoded with a power-of-two sample size and then passed to
			// Helper.resize. The result overwrites the original file.
			Bitmap bitmap = BitmapLoader.loadBitmap(path, Helper.REQUIRED_IMAGE_WIDTH, Helper.REQUIRED_IMAGE_HEIGHT);
			bitmap = Helper.sharedHelper().resize(bitmap);

			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();

			// This is set only after the write succeeded, so a failed picture keeps the previous
			// receipt.
			imagePath = path;
			ivReceipt.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in the steps above ends in this alert, including a file that cannot be
			// decoded.
			Helper.sharedHelper().showAlert(this, "Unable to read the picture! Please try again.");
		}
	}

	void showReceipt() {
		if (imagePath != null) {
			ivReceipt.setImageBitmap(BitmapLoader.loadBitmap(imagePath,
					Helper.REQUIRED_IMAGE_WIDTH, Helper.REQUIRED_IMAGE_HEIGHT));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
		// This is left out while null, so onCreate's containsKey check tells whether a receipt was
		// chosen.
		if (imagePath != null)
			outState.putString("imagePath", imagePath);
	}

	@Override
	public void downloadDidFinish(File downloadedFile) {
		try {
			// The whole file is read into memory and handed to PDFViewerActivity as bytes.
			byte[] documentData = IOUtils.readInputStreamFully(new FileInputStream(downloadedFile));
			Intent intent = new Intent(this, PDFViewerActivity.class);
			intent.putExtra("documentData", documentData);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Helper.sharedHelper().showAlert(this, "Unable to open the receipt!");
		}
	}

	@Override
	public void downloadDidFail(String path) {
		Helper.sharedHelper().showAlert(this, "Unable to download the receipt! Please try again later.");
	}
}
