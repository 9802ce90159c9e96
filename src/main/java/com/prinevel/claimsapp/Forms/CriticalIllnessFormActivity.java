/*
 * Runs the critical illness insurance form: it binds the applicant, spouse, dependents and banking
 * fields, collects signature images from SignatureActivity and a void cheque photo from the
 * camera, checks the entries and sends them as an HTML email with the images attached through a
 * chooser. Captured images are tracked in the signatures map by kind. imageType records which
 * capture is in flight and mCurrentPhotoPath holds its file path; both are saved with the instance
 * state so a result can still be filed after recreation. Dependents live in the shared Defaults
 * list and are edited through a dialog. Submit runs validate before sendEmail.
 */
package com.prinevel.claimsapp.Forms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prinevel.claimsapp.Helper.Action;
import com.prinevel.claimsapp.Helper.BitmapLoader;
import com.prinevel.claimsapp.Helper.Defaults;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Helper.ImageType;
import com.prinevel.claimsapp.NotificationActivity;
import com.prinevel.claimsapp.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click and item-click listener, so every button, checkbox and top-bar
 * control is routed through the single onClick switch by view id, and dependent rows through
 * onItemClick.
 */
public class CriticalIllnessFormActivity extends NotificationActivity implements OnClickListener,	OnItemClickListener {

	RadioButton rbEmployeeGenderMale, rbSpouseGenderMale, rbEmployeeSmokingStatusSmoker, rbSpouseSmokingStatusSmoker;
	/**
	 * selectedIndex is the dependents row last tapped, read later by the edit and delete paths.
	 * imageType is one of the ImageType constants for the capture in flight, and it decides both
	 * the file name and the map key the result is stored under.
	 */
	int selectedIndex, imageType;
	CheckBox cbEmployeeChangeInAddress, cbSpouseChangeInAddress, cbDependentsChangeInAddress, cbEmployeeChangeInAmount, 
			cbSpouseChangeInAmount, cbDependentsChangeInAmount, cbEmployeeNewInsurance;
	CheckBox cbSpouseNewInsurance, cbDependentsNewInsurance, cbAuthorization, cbEmployeeSmokingStatus, cbSpouseSmokingStatus;
	SegmentedGroup scEmployeeGender, scEmployeeSmokingStatus, scSpouseGender, scSpouseSmokingStatus;
	EditText etEmployerName, etEmployeeName, etEmployeeDOB, etEmployeeAddress, etEmployeeCity, etEmployeeProvince;
	EditText etEmployeePostalCode, etEmployeeMonthlyPremium, etEmployeeSmokingDetails, etSpouseName, etSpouseDOB;
	EditText etSpouseAddress, etSpouseCity, etSpouseProvince, etSpousePostalCode, etSpouseMonthlyPremium, etSpouseSmokingDetails;
	EditText etBranchNo, etInstitution, etAccountNumber, etBankAccountName;
	ListView lvDependents;
	DependentsAdapter mDependentsAdapter;
	TextView tvChildrenCount;
	Dialog dialog;
	Button btnAddDependent, btnSignature, btnBankSignature, btnBankJointSignature, btnVoidCheque;
	ImageView ivVoidCheque;
	/**
	 * Maps kind to value: "AuthorizationSignature", "BankAccountSignature",
	 * "BankJointAccountSignature" and "VoidCheque" hold image paths, and the two "...Time" keys
	 * hold formatted capture times. validate and sendEmail decide what is present only by which
	 * keys exist.
	 */
	Map<String, String> signatures;
	/**
	 * Path of the image the camera is writing to. It is set by createImageFile, or taken from the
	 * signature result, and reset to "" once the result has been filed.
	 */
	String mCurrentPhotoPath;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forms_critical_illness);
		// initialize must run before updateDependents, because updateDependents relies on
		// lvDependents and tvChildrenCount already being looked up.
		this.initialize();
		this.updateDependents();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	void initialize() {
		this.etEmployerName = (EditText)this.findViewById(R.id.et_forms_ci_employerName);
		this.etEmployeeName = (EditText)this.findViewById(R.id.et_forms_ci_employeeName);
		this.etEmployeeDOB = (EditText)this.findViewById(R.id.et_forms_ci_employeeDOB);
		this.etEmployeeAddress = (EditText)this.findViewById(R.id.et_forms_ci_employeeAddress);
		this.etEmployeeCity = (EditText)this.findViewById(R.id.et_forms_ci_employeeCity);
		this.etEmployeeProvince = (EditText)this.findViewById(R.id.et_forms_ci_employeeProvince);
		this.etEmployeePostalCode = (EditText)this.findViewById(R.id.et_forms_ci_employeePostalCode);
		this.etEmployeeMonthlyPremium = (EditText)this.findViewById(R.id.et_forms_ci_employeeMonthlyPremium);
		this.etEmployeeSmokingDetails = (EditText)this.findViewById(R.id.et_forms_ci_employeeSmokingDetails);
		// The smoking details field starts disabled; onClick enables it only while the matching
		// smoking checkbox is ticked.
		this.etEmployeeSmokingDetails.setEnabled(false);
		
		this.scEmployeeGender = (SegmentedGroup)this.findViewById(R.id.sc_forms_ci_employeeGender);
		this.rbEmployeeGenderMale = (RadioButton)this.findViewById(R.id.sc_forms_ci_employeeGender_option1);
		this.scEmployeeSmokingStatus = (SegmentedGroup)this.findViewById(R.id.sc_forms_ci_employeeSmokingStatus);		
		this.rbEmployeeSmokingStatusSmoker = (RadioButton)this.findViewById(R.id.sc_forms_ci_employeeSmokingStatus_option1);
		this.cbEmployeeSmokingStatus = (CheckBox)this.findViewById(R.id.cb_forms_ci_employeeSmokingStatus);
		
		this.cbEmployeeNewInsurance = (CheckBox)this.findViewById(R.id.cb_forms_ci_employeeNewInsurance);
		this.cbEmployeeChangeInAmount = (CheckBox)this.findViewById(R.id.cb_forms_ci_employeeChangeInAmount);
		this.cbEmployeeChangeInAddress = (CheckBox)this.findViewById(R.id.cb_forms_ci_employeeChangeInAddress);
		// "New Insurance" is the default request type for the applicant; the spouse and dependents
		// groups below get the same default.
		this.cbEmployeeNewInsurance.setChecked(true);		
		
		this.etSpouseName = (EditText)this.findViewById(R.id.et_forms_ci_spouseName);
		this.etSpouseDOB = (EditText)this.findViewById(R.id.et_forms_ci_spouseDOB);
		this.etSpouseAddress = (EditText)this.findViewById(R.id.et_forms_ci_spouseAddress);
		this.etSpouseCity = (EditText)this.findViewById(R.id.et_forms_ci_spouseCity);
		this.etSpouseProvince = (EditText)this.findViewById(R.id.et_forms_ci_spouseProvince);
		this.etSpousePostalCode = (EditText)this.findViewById(R.id.et_forms_ci_spousePostalCode);
		this.etSpouseMonthlyPremium = (EditText)this.findViewById(R.id.et_forms_ci_spouseMonthlyPremium);
		this.etSpouseSmokingDetails = (EditText)this.findViewById(R.id.et_forms_ci_spouseSmokingDetails);
		this.etSpouseSmokingDetails.setEnabled(false);
		
		this.scSpouseGender = (SegmentedGroup)this.findViewById(R.id.sc_forms_ci_spouseGender);
		this.rbSpouseGenderMale = (RadioButton)this.findViewById(R.id.sc_forms_ci_spouseGender_option1);
		this.scSpouseSmokingStatus = (SegmentedGroup)this.findViewById(R.id.sc_forms_ci_spouseSmokingStatus);		
		this.rbSpouseSmokingStatusSmoker = (RadioButton)this.findViewById(R.id.sc_forms_ci_spouseSmokingStatus_option1);
		this.cbSpouseSmokingStatus = (CheckBox)this.findViewById(R.id.cb_forms_ci_spouseSmokingStatus);
		
		this.cbSpouseNewInsurance = (CheckBox)this.findViewById(R.id.cb_forms_ci_spouseNewInsurance);
		this.cbSpouseChangeInAmount = (CheckBox)this.findViewById(R.id.cb_forms_ci_spouseChangeInAmount);
		this.cbSpouseChangeInAddress = (CheckBox)this.findViewById(R.id.cb_forms_ci_spouseChangeInAddress);
		this.cbSpouseNewInsurance.setChecked(true);
		
		this.btnAddDependent = (Button)this.findViewById(R.id.btn_forms_ci_add_dependent);
		this.lvDependents = (ListView)this.findViewById(R.id.lv_forms_ci_dependents);
		this.tvChildrenCount = (TextView)this.findViewById(R.id.tv_forms_ci_childrenCount);
		this.cbDependentsNewInsurance = (CheckBox)this.findViewById(R.id.cb_forms_ci_dependentsNewInsurance);
		this.cbDependentsChangeInAmount = (CheckBox)this.findViewById(R.id.cb_forms_ci_dependentsChangeInAmount);
		this.cbDependentsChangeInAddress = (CheckBox)this.findViewById(R.id.cb_forms_ci_dependentsChangeInAddress);
		this.cbDependentsNewInsurance.setChecked(true);
		
		this.cbAuthorization = (CheckBox)this.findViewById(R.id.cb_forms_ci_authorization);
		this.etBranchNo = (EditText)this.findViewById(R.id.et_forms_ci_branchNo);
		this.etInstitution = (EditText)this.findViewById(R.id.et_forms_ci_Institution);
		this.etAccountNumber = (EditText)this.findViewById(R.id.et_forms_ci_AccountNo);
		this.etBankAccountName = (EditText)this.findViewById(R.id.et_forms_ci_BankRecordName);		
		this.btnSignature = (Button)this.findViewById(R.id.btn_forms_ci_authorization_signature);
		this.btnBankSignature = (Button)this.findViewById(R.id.btn_forms_ci_bank_signature);
		this.btnBankJointSignature = (Button)this.findViewById(R.id.btn_forms_ci_bank_joint_signature);
		this.btnVoidCheque = (Button)this.findViewById(R.id.btn_forms_ci_voidCheque);		
		this.ivVoidCheque = (ImageView)this.findViewById(R.id.iv_forms_ci_voidCheque);
		
		this.btnAddDependent.setOnClickListener(this);
		this.btnSignature.setOnClickListener(this);
		this.btnBankSignature.setOnClickListener(this);
		this.btnBankJointSignature.setOnClickListener(this);
		this.btnVoidCheque.setOnClickListener(this);
		
		this.scEmployeeGender.setTintColor(getResources().getColor(R.color.app_blue), getResources().getColor(android.R.color.white));
		this.scEmployeeSmokingStatus.setTintColor(getResources().getColor(R.color.app_blue), getResources().getColor(android.R.color.white));
		this.scSpouseGender.setTintColor(getResources().getColor(R.color.app_blue), getResources().getColor(android.R.color.white));
		this.scSpouseSmokingStatus.setTintColor(getResources().getColor(R.color.app_blue), getResources().getColor(android.R.color.white));
		
		// A fresh map on every create; onRestoreInstanceState replaces it with the saved copy when
		// the activity is recreated.
		this.signatures = new HashMap<String, String>();
		this.cbEmployeeSmokingStatus.setOnClickListener(this);
		this.cbEmployeeSmokingStatus.setOnClickListener(this);
		this.cbSpouseSmokingStatus.setOnClickListener(this);
		this.cbEmployeeNewInsurance.setOnClickListener(this);
		this.cbEmployeeChangeInAddress.setOnClickListener(this);
		this.cbEmployeeChangeInAmount.setOnClickListener(this);
		this.cbSpouseNewInsurance.setOnClickListener(this);
		this.cbSpouseChangeInAddress.setOnClickListener(this);
		this.cbSpouseChangeInAmount.setOnClickListener(this);
		this.cbDependentsNewInsurance.setOnClickListener(this);
		this.cbDependentsChangeInAddress.setOnClickListener(this);
		this.cbDependentsChangeInAmount.setOnClickListener(this);
		this.mCurrentPhotoPath = "";
		
		this.setupTopBar();
		this.lvDependents.setOnItemClickListener(this);
		// The dependents list sits inside a scrolling layout. While a finger is down, the parent
		// is asked not to intercept touches so drags scroll the list; on release interception is
		// allowed again. The event is always passed to the list and reported as handled.
		this.lvDependents.setOnTouchListener(new ListView.OnTouchListener() {

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {

		    	switch (event.getAction()) {
		        
		    	case MotionEvent.ACTION_DOWN:
		            v.getParent().requestDisallowInterceptTouchEvent(true);
		            break;

		        case MotionEvent.ACTION_UP:
		            v.getParent().requestDisallowInterceptTouchEvent(false);
		            break;
		        }
		    	
		        v.onTouchEvent(event);
		        return true;
		    }
		});
	}
	
	/**
	 * Configures the top bar views shared from the layout: the right button becomes Submit and the
	 * left button closes the form, both routed to onClick.
	 */
	void setupTopBar() {
		((TextView)this.findViewById(R.id.tv_navigation_title)).setText("Critical Illness");
		Button rightButton = (Button)this.findViewById(R.id.btn_top_navigation_right);
		rightButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.submit), null, null, null);
		rightButton.setText("Submit");
		rightButton.setOnClickListener(this);
		this.findViewById(R.id.btn_top_navigation_left).setOnClickListener(this);
	}
	
	/**
	 * Restores the capture state written by onSaveInstanceState. Any failure in either block is
	 * only logged, so the restore never throws.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		
		Gson gson = new Gson();
		try {			
			// A TypeToken is needed so Gson rebuilds a Map<String, String> rather than an untyped
			// map.
			this.signatures = gson.fromJson(inState.getString("signatures"), new TypeToken<Map<String, String>>(){}.getType());		
			// The ImageView does not keep its bitmap across recreation, so the void cheque preview
			// is reloaded from the stored path, scaled to Helper's required size.
			if (this.signatures.containsKey("VoidCheque"))
				this.ivVoidCheque.setImageBitmap(BitmapLoader.loadBitmap(this.signatures.get("VoidCheque"), Helper.REQUIRED_IMAGE_WIDTH, Helper.REQUIRED_IMAGE_HEIGHT));
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			// These are needed if the activity was recreated while the camera or signature screen
			// was open; onActivityResult runs after this restore and uses both values.
			this.mCurrentPhotoPath = inState.getString("mCurrentPhotoPath");
			this.imageType = inState.getInt("imageType");
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		
		case R.id.cb_forms_ci_employeeSmokingStatus:
			if (((CheckBox)v).isChecked())
				this.etEmployeeSmokingDetails.setEnabled(true);
			else
				this.etEmployeeSmokingDetails.setEnabled(false);
			break;
			
		case R.id.cb_forms_ci_spouseSmokingStatus:
			if (((CheckBox)v).isChecked())
				this.etSpouseSmokingDetails.setEnabled(true);
			else
				this.etSpouseSmokingDetails.setEnabled(false);
			break;
			
		// Each person's three request-type checkboxes act as one choice: ticking one clears the
		// other two. Clicking the ticked one unticks it, which leaves none ticked, and
		// generateEmailString then writes no request type for that person.
		case R.id.cb_forms_ci_employeeNewInsurance:
			this.cbEmployeeChangeInAmount.setChecked(false);
			this.cbEmployeeChangeInAddress.setChecked(false);
			break;
			
		case R.id.cb_forms_ci_employeeChangeInAmount:
			this.cbEmployeeNewInsurance.setChecked(false);
			this.cbEmployeeChangeInAddress.setChecked(false);
			break;
			
		case R.id.cb_forms_ci_employeeChangeInAddress:
			this.cbEmployeeChangeInAmount.setChecked(false);
			this.cbEmployeeNewInsurance.setChecked(false);
			break;
		
		case R.id.cb_forms_ci_spouseNewInsurance:
			this.cbSpouseChangeInAmount.setChecked(false);
			this.cbSpouseChangeInAddress.setChecked(false);
			break;
			
		case R.id.cb_forms_ci_spouseChangeInAmount:
			this.cbSpouseNewInsurance.setChecked(false);
			this.cbSpouseChangeInAddress.setChecked(false);
			break;
			
		case R.id.cb_forms_ci_spouseChangeInAddress:
			this.cbSpouseChangeInAmount.setChecked(false);
			this.cbSpouseNewInsurance.setChecked(false);
			break;
			
		case R.id.cb_forms_ci_dependentsNewInsurance:
			this.cbDependentsChangeInAmount.setChecked(false);
			this.cbDependentsChangeInAddress.setChecked(false);
			break;
			
		case R.id.cb_forms_ci_dependentsChangeInAmount:
			this.cbDependentsNewInsurance.setChecked(false);
			this.cbDependentsChangeInAddress.setChecked(false);
			break;
			
		case R.id.cb_forms_ci_dependentsChangeInAddress:
			this.cbDependentsChangeInAmount.setChecked(false);
			this.cbDependentsNewInsurance.setChecked(false);
			break;
			
		case R.id.btn_forms_ci_add_dependent:
			this.showAddDependentDialog(Action.ADD);
			break;
			
		case R.id.btn_forms_ci_authorization_signature:
			this.captureAuthorizationSignature();
			break;
			
		case R.id.btn_forms_ci_bank_signature:
			this.captureBankSignature();
			break;
			
		case R.id.btn_forms_ci_bank_joint_signature:
			this.captureBankJointSignature();
			break;
			
		case R.id.btn_forms_ci_voidCheque:
			this.attachVoidCheque();
			break;
			
		// Submit: the email is built only when every check in validate passes, and validate has
		// already shown the reason when it fails.
		case R.id.btn_top_navigation_right:
			if (!this.validate())
				return;
						
			// Generation of email event takes place here.
			this.sendEmail();
			break;
			
		// Closing the form also deletes every file in Helper's storage directory, where the
		// signature and cheque images were written, so captured images do not outlive the form.
		// finish only schedules the close, so the deletion still runs here.
		case R.id.btn_top_navigation_left:
			this.finish();
			Helper.sharedHelper().deleteAllFilesInDirectory(Helper.sharedHelper().getStorageDirectory());
			break;
		}
	}

	/**
	 * Remembers the tapped row in selectedIndex, then offers edit or delete. The chosen item is
	 * matched by its text, so renaming an option also requires changing the comparison.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
		this.selectedIndex = index;
		
		final CharSequence[] options = {"Edit Dependent", "Delete Dependent", "Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(CriticalIllnessFormActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("I want to");
		builder.setItems(options, new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        if (options[which].toString().equalsIgnoreCase("Edit Dependent"))
		        	CriticalIllnessFormActivity.this.showAddDependentDialog(Action.UPDATE);
		        else if (options[which].toString().equalsIgnoreCase("Delete Dependent")) {
		        	new AlertDialog.Builder(CriticalIllnessFormActivity.this).setTitle("").setMessage("Are you sure you want to delete this dependent?")
		        	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		        		@Override
		        		public void onClick(DialogInterface dialog, int which) {
		        			// Removes the dependent at selectedIndex from the shared list through
		        			// the adapter, which was built over that same list. updateDependents
		        			// then rebuilds the adapter and the count label.
		        			CriticalIllnessFormActivity.this.mDependentsAdapter.remove(Defaults.sharedDefaults().dependents.get(CriticalIllnessFormActivity.this.selectedIndex));
		        			CriticalIllnessFormActivity.this.updateDependents();
		        		}
					}).setNegativeButton("No", null).show();
		        }
		    }
		}).show();
	}	

	/**
	 * Checks fields in screen order and stops at the first failure, showing a toast and returning
	 * false; validateDOB failures return false with no toast here. Blank means empty after
	 * trimming, so "   " counts as missing.
	 */
	boolean validate() {
		
		if (this.getTrimmedLength(this.etEmployerName.getText().toString()) == 0) {
			Toast.makeText(this, "Please Enter Company Name!", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (this.getTrimmedLength(this.etEmployeeName.getText().toString()) == 0) {
			Toast.makeText(this, "Please Enter Applicant Full Name!", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (this.getTrimmedLength(this.etEmployeeDOB.getText().toString()) == 0) {
			Toast.makeText(this, "Please Enter Applicant DOB!", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// Applicant DOB must be non-blank and then pass Helper's DOB check, which is called with
		// this activity as its context.
		if (!Helper.sharedHelper().validateDOB(this, this.etEmployeeDOB.getText().toString()))
			return false;
		
		if (this.getTrimmedLength(this.etEmployeeAddress.getText().toString()) == 0) {
			Toast.makeText(this, "Please Enter Applicant Address!", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (this.getTrimmedLength(this.etEmployeeCity.getText().toString()) == 0) {
			Toast.makeText(this, "Please Enter Applicant City!", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (this.getTrimmedLength(this.etEmployeeProvince.getText().toString()) == 0) {
			Toast.makeText(this, "Please Enter Applicant Province!", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (this.getTrimmedLength(this.etEmployeePostalCode.getText().toString()) == 0) {
			Toast.makeText(this, "Please Enter Applicant Postal Code!", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (this.getTrimmedLength(this.etEmployeeMonthlyPremium.getText().toString()) == 0) {
			Toast.makeText(this, "Please Enter Applicant Monthly Premium!", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// Smoking details are required only while the smoking checkbox is ticked; the smoker radio
		// button does not affect this check.
		if (this.cbEmployeeSmokingStatus.isChecked() && this.getTrimmedLength(this.etEmployeeSmokingDetails.getText().toString()) == 0) {
			Toast.makeText(this, "Please Enter Applicant Details of Smoking!", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// Spouse Value Checks
		if (this.getTrimmedLength(this.etSpouseName.getText().toString()) > 0) {			
			if (this.getTrimmedLength(this.etSpouseDOB.getText().toString()) == 0) {
				Toast.makeText(this, "Please Enter Spouse DOB!", Toast.LENGTH_SHORT).show();
				return false;
			}
			
			if (!Helper.sharedHelper().validateDOB(this, this.etSpouseDOB.getText().toString()))
				return false;
			
			if (this.getTrimmedLength(this.etSpouseAddress.getText().toString()) == 0) {
				Toast.makeText(this, "Please Enter Spouse Address!", Toast.LENGTH_SHORT).show();
				return false;
			}
			
			if (this.getTrimmedLength(this.etSpouseCity.getText().toString()) == 0) {
				Toast.makeText(this, "Please Enter Spouse City!", Toast.LENGTH_SHORT).show();
				return false;
			}
			
			if (this.getTrimmedLength(this.etSpouseProvince.getText().toString()) == 0) {
				Toast.makeText(this, "Please Enter Spouse Province!", Toast.LENGTH_SHORT).show();
				return false;
			}

			if (this.getTrimmedLength(this.etSpousePostalCode.getText().toString()) == 0) {
				Toast.makeText(this, "Please Enter Spouse Postal Code!", Toast.LENGTH_SHORT).show();
				return false;
			}
			
			if (this.getTrimmedLength(this.etSpouseMonthlyPremium.getText().toString()) == 0) {
				Toast.makeText(this, "Please Enter Spouse Monthly Premium!", Toast.LENGTH_SHORT).show();
				return false;
			}
			
			if (this.cbSpouseSmokingStatus.isChecked() && this.getTrimmedLength(this.etSpouseSmokingDetails.getText().toString()) == 0) {
				Toast.makeText(this, "Please Enter Spouse Details of Smoking!", Toast.LENGTH_SHORT).show();
				return false;
			}
		}	
			
		// Banking details
		if (this.getTrimmedLength(this.etBranchNo.getText().toString()) == 0) {
			Toast.makeText(this, "Please Enter Branch No!", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			// Branch number must be exactly 5 characters after trimming: " 12345 " passes, "1234"
			// fails. The institution number below needs exactly 3. Only the length is checked
			// here.
			if (this.getTrimmedLength(this.etBranchNo.getText().toString()) != 5) {
				Toast.makeText(this, "Branch No should be 5 digits!", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		if (this.getTrimmedLength(this.etInstitution.getText().toString()) == 0) {
			Toast.makeText(this, "Please Enter Institution No!", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			if (this.getTrimmedLength(this.etInstitution.getText().toString()) != 3) {
				Toast.makeText(this, "Institution No should be 3 digits!", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		if (this.getTrimmedLength(this.etAccountNumber.getText().toString()) == 0) {
			Toast.makeText(this, "Please Enter Account No!", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (this.getTrimmedLength(this.etBankAccountName.getText().toString()) == 0) {
			Toast.makeText(this, "Please Enter Name as per Banks Records!", Toast.LENGTH_SHORT).show();	
			return false;
		}
		
		// Authorization and bank signatures and the void cheque must all be captured. The joint
		// bank signature is optional and is not checked.
		if (!this.signatures.containsKey("AuthorizationSignature")) {
			Toast.makeText(this, "Please Input Authorization Signature!", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (!this.cbAuthorization.isChecked()) {
			Toast.makeText(this, "Please grant Authorization Permission by ticking the checkbox!", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (!this.signatures.containsKey("BankAccountSignature")) {
			Toast.makeText(this, "Please Input Bank Signature!", Toast.LENGTH_SHORT).show();
			return false;
		}
				
		if (!this.signatures.containsKey("VoidCheque")) {
			Toast.makeText(this, "Please attach Void Cheque!", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Each capture method sets imageType before calling getImageFileName, because the file name
	 * and, later, the map key are chosen from it; swapping the two steps would name the file after
	 * the previous capture.
	 */
	void captureAuthorizationSignature() {
		this.imageType = ImageType.AuthorizationSignature;
		Intent intent = new Intent(this, SignatureActivity.class);
		intent.putExtra("imageFileName", this.getImageFileName());
		this.startActivityForResult(intent, Helper.REQUEST_SIGNATURE_CAPTURE);
	}
	
	void captureBankSignature() {
		this.imageType = ImageType.BankAccountSignature;
		Intent intent = new Intent(this, SignatureActivity.class);
		intent.putExtra("imageFileName", this.getImageFileName());
		this.startActivityForResult(intent, Helper.REQUEST_SIGNATURE_CAPTURE);
	}
	
	void captureBankJointSignature() {
		this.imageType = ImageType.BankJointAccountSignature;
		Intent intent = new Intent(this, SignatureActivity.class);
		intent.putExtra("imageFileName", this.getImageFileName());
		this.startActivityForResult(intent, Helper.REQUEST_SIGNATURE_CAPTURE);
	}
	
	void attachVoidCheque() {
		this.imageType = ImageType.VoidCheque;
		this.showCamera();
	}
	
	/**
	 * Builds the body with "\n" as the line break and converts every one to "<br/>" at the end.
	 * For example "Name : Ann\n" becomes "Name : Ann<br/>". The result is passed through
	 * Html.fromHtml in sendEmail.
	 */
	String generateEmailString() {
		
		String emailString = "<!DOCTYPE html><html><body>";
		emailString += "<b><center>Critical Illness Insurance Form</center></b>\n";
		
		// Employer Data
		emailString += "\n<b>Employer Details:</b>\n";
		emailString += "Employer Name: " + etEmployerName.getText().toString() + "\n"; 
		
		// Applicant Details
		emailString += "\n<b>Applicant Details:</b>\n";
		emailString += "Name : " + etEmployeeName.getText().toString() + "\n";
		emailString += "DOB : " + etEmployeeDOB.getText().toString() + "\n";
		emailString += "Address : " + etEmployeeAddress.getText().toString() + "\n";
		emailString += "City : " + etEmployeeCity.getText().toString() + "\n";
		emailString += "Province : " + etEmployeeProvince.getText().toString() + "\n";
		emailString += "Postal Code : " + etEmployeePostalCode.getText().toString() + "\n";
		
		if (this.rbEmployeeGenderMale.isChecked())
			emailString += "Gender : Male\n";
		else
			emailString += "Gender : Female\n";
		
		if (this.rbEmployeeSmokingStatusSmoker.isChecked())
			emailString += "Smoking Status : Smoker\n";
		else
			emailString += "Smoking Status : Non-smoker\n";
		
		emailString += "Current Monthly Premium : " + etEmployeeMonthlyPremium.getText().toString() + "\n";
		
		if (this.cbEmployeeSmokingStatus.isChecked())
			emailString += "Smoking Details : " + this.etEmployeeSmokingDetails.getText().toString() + "\n";
		
		// Only the first ticked request type is written; with none ticked the line is left out.
		if (this.cbEmployeeNewInsurance.isChecked())
			emailString += "\nRequest Type : New Insurance\n";
		else if (this.cbEmployeeChangeInAmount.isChecked())
			emailString += "\nRequest Type : Change in Amount\n";
		else if (this.cbEmployeeChangeInAddress.isChecked())
			emailString += "\nRequest Type : Change in Address\n";
		
		// The timestamp is stored by onActivityResult together with the authorization signature,
		// which validate requires before this runs.
		emailString += "Signature Timestamp: " + this.signatures.get("AuthorizationSignatureTime") + "\n";
		
		// Spouse Details
		if (this.getTrimmedLength(this.etSpouseName.getText().toString()) > 0) {
			emailString += "\n<b>Spouse Details:</b>\n";
			emailString += "Name : " + etSpouseName.getText().toString() + "\n";
			emailString += "DOB : " + etSpouseDOB.getText().toString() + "\n";
			emailString += "Address : " + etSpouseAddress.getText().toString() + "\n";
			emailString += "City : " + etSpouseCity.getText().toString() + "\n";
			emailString += "Province : " + etSpouseProvince.getText().toString() + "\n";
			emailString += "Postal Code : " + etSpousePostalCode.getText().toString() + "\n";
			
			if (this.rbSpouseGenderMale.isChecked())
				emailString += "Gender : Male\n";
			else
				emailString += "Gender : Female\n";
			
			if (this.rbSpouseSmokingStatusSmoker.isChecked())
				emailString += "Smoking Status : Smoker\n";
			else
				emailString += "Smoking Status : Non-smoker\n";
			
			emailString += "Current Monthly Premium : " + etSpouseMonthlyPremium.getText().toString() + "\n";
			
			if (this.cbSpouseSmokingStatus.isChecked())
				emailString += "Smoking Details : " + this.etSpouseSmokingDetails.getText().toString() + "\n";
			
			if (this.cbSpouseNewInsurance.isChecked())
				emailString += "\nRequest Type : New Insurance\n";
			else if (this.cbSpouseChangeInAmount.isChecked())
				emailString += "\nRequest Type : Change in Amount\n";
			else if (this.cbSpouseChangeInAddress.isChecked())
				emailString += "\nRequest Type : Change in Address\n";
		}
		
		// Dependents
		if (Defaults.sharedDefaults().dependents.size() > 0) {
			emailString += "\n<b>Dependents:</b>\n";
			for (int index = 0; index < Defaults.sharedDefaults().dependents.size(); index++) {
				Dependent dependent = Defaults.sharedDefaults().dependents.get(index);
				emailString += (index + 1) + ". " + dependent.getDescription() + "\n";
			}
			
			if (this.cbDependentsNewInsurance.isChecked())
				emailString += "\nRequest Type : New Insurance\n";
			else if (this.cbDependentsChangeInAmount.isChecked())
				emailString += "\nRequest Type : Change in Amount\n";
			else if (this.cbDependentsChangeInAddress.isChecked())
				emailString += "\nRequest Type : Change in Address\n";
		}		
		
		// Banking Data
		emailString += "\n<b>Banking Data:</b>\n";
		emailString += "Branch No : " + etBranchNo.getText().toString() + "\n";
		emailString += "Institution : " + etInstitution.getText().toString() + "\n";
		emailString += "Account Number : " + etAccountNumber.getText().toString() + "\n";
		emailString += "Bank Customer Name : " + etBankAccountName.getText().toString() + "\n";
		emailString += "Signature Timestamp: " + this.signatures.get("BankAccountSignatureTime") + "\n";
		
		// Images
		emailString += "\n<b>Images Attached:\n</b>";
		emailString += "1. Authorization Signature\n";
		emailString += "2. Bank Account Signature\n";
		
		if (this.signatures.containsKey("BankJointAccountSignature")) {
			emailString += "3. Bank Account (Joint) Signature\n";
			emailString += "4. VOID Cheque\n";
		} else {
			emailString += "3. VOID Cheque\n";
		}		
		
		emailString += "</body></html>";
		return emailString.replaceAll("\n", "<br/>");
	}
	
	/**
	 * Length of the text after trimming; used throughout as the blank test, so whitespace-only
	 * input counts as empty.
	 */
	int getTrimmedLength(String text) {
		return text.trim().length();
	}
	
	/**
	 * Opens the dependent editor as a dialog. The background is black at alpha 191 of 255, about
	 * 75% opaque. With Action.UPDATE the fields are prefilled from the dependent at selectedIndex;
	 * with Action.ADD they start as the layout defines them.
	 */
	public void showAddDependentDialog(int action) {
		this.dialog = new Dialog(this, R.style.AppTheme);
		this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(191, 0, 0, 0)));
		this.dialog.setOwnerActivity(this);
		this.dialog.setContentView(R.layout.activity_dependents);
		
		final SegmentedGroup genderGroup = (SegmentedGroup)this.dialog.findViewById(R.id.sc_forms_dependents_gender);
		final SegmentedGroup smokingGroup = (SegmentedGroup)this.dialog.findViewById(R.id.sc_forms_dependents_smokingStatus);
		final EditText etDependentName = (EditText)this.dialog.findViewById(R.id.et_forms_dependent_name);
		final EditText etDependentDOB = (EditText)this.dialog.findViewById(R.id.et_forms_dependent_dob);
		final RadioButton rbGenderMale = (RadioButton)this.dialog.findViewById(R.id.sc_forms_dependents_gender_option1);
		final RadioButton rbGenderFemale = (RadioButton)this.dialog.findViewById(R.id.sc_forms_dependents_gender_option2);
		final RadioButton rbSmokingStatusSmoker = (RadioButton)this.dialog.findViewById(R.id.sc_forms_dependents_smokingStatus_option1);
		final RadioButton rbSmokingStatusNonSmoker = (RadioButton)this.dialog.findViewById(R.id.sc_forms_dependents_smokingStatus_option2);
		
		final Button btnSave = (Button)this.dialog.findViewById(R.id.btn_forms_dependents_save);
		Button btnCancel = (Button)this.dialog.findViewById(R.id.btn_forms_dependents_cancel);
		
		genderGroup.setTintColor(getResources().getColor(R.color.app_blue), getResources().getColor(android.R.color.white));
		smokingGroup.setTintColor(getResources().getColor(R.color.app_blue), getResources().getColor(android.R.color.white));
		
		if (action == Action.UPDATE) {
			etDependentName.setText(Defaults.sharedDefaults().dependents.get(this.selectedIndex).dependentName);
			etDependentDOB.setText(Defaults.sharedDefaults().dependents.get(this.selectedIndex).dependentDOB);
			
			// Only the female and smoker options are set explicitly; otherwise the radio buttons
			// keep their layout defaults.
			if (Defaults.sharedDefaults().dependents.get(this.selectedIndex).dependentGender.equalsIgnoreCase("female"))
				rbGenderFemale.setChecked(true);
			
			if (Defaults.sharedDefaults().dependents.get(this.selectedIndex).dependentSmokingStatus.equalsIgnoreCase("smoker"))
				rbSmokingStatusSmoker.setChecked(true);
		}
		
		this.dialog.show();
		
		btnSave.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (etDependentName.getText().toString().trim().length() == 0) {
							Toast.makeText(CriticalIllnessFormActivity.this, "Please enter Dependent Name!", Toast.LENGTH_SHORT).show();
							return;
						}
						
						if (etDependentDOB.getText().toString().trim().length() == 0) {
							Toast.makeText(CriticalIllnessFormActivity.this, "Please enter Dependent DOB!", Toast.LENGTH_SHORT).show();
							return;
						}
						
						if (!Helper.sharedHelper().validateDOB(CriticalIllnessFormActivity.this, etDependentDOB.getText().toString()))
							return;
						
						Dependent dependent = new Dependent();
						dependent.dependentName = etDependentName.getText().toString();
						dependent.dependentDOB = etDependentDOB.getText().toString();
							
						// If the male option is not checked, including when neither option is
						// checked, the dependent is saved as Female. Likewise anything but an
						// explicit Non-smoker is saved as Smoker.
						if (rbGenderMale.isChecked())
							dependent.dependentGender = "Male";
						else
							dependent.dependentGender = "Female";
						
						if (rbSmokingStatusNonSmoker.isChecked())
							dependent.dependentSmokingStatus = "Non-smoker";
						else
							dependent.dependentSmokingStatus = "Smoker";
						
						if (action == Action.ADD)
							Defaults.sharedDefaults().dependents.add(dependent);
						else {
							// Replacing by removing and then inserting at selectedIndex keeps the
							// edited dependent in its original position in the list.
							Defaults.sharedDefaults().dependents.remove(selectedIndex);
							Defaults.sharedDefaults().dependents.add(selectedIndex, dependent);
						}
							
						// The list is refreshed before the dialog closes, so the count label shows
						// the new total straight away.
						CriticalIllnessFormActivity.this.updateDependents();
						CriticalIllnessFormActivity.this.dialog.dismiss();
					}
				});		
		btnCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CriticalIllnessFormActivity.this.dialog.dismiss();
					}
				});		
	}
	
	/**
	 * Starts the camera only if some app can handle the capture intent. The camera writes the full
	 * image to the file given in EXTRA_OUTPUT, so onActivityResult reads the path from
	 * mCurrentPhotoPath rather than from the returned data.
	 */
	void showCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		// Ensure that there's a camera activity to handle the intent
		if (cameraIntent.resolveActivity(getPackageManager()) != null) {
		    // Create the File where the photo should go
		    File photoFile = null;
		    try {
		        photoFile = this.createImageFile();
		    } catch (IOException ex) {
		    	Helper.sharedHelper().showAlert(this, "Error: " + ex.getLocalizedMessage());	            
		    }
		    // Continue only if the File was successfully created
		    if (photoFile != null) {
		        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		        startActivityForResult(cameraIntent, Helper.REQUEST_IMAGE_CAPTURE);
		    }
		} else
			Helper.sharedHelper().showAlert(this, "Camera Error! Please try again later");
	}
	
	/**
	 * Maps imageType to a fixed file name. Any value other than the three signature types,
	 * including the initial 0, gives "Void_Cheque.jpg". Because the names are fixed, retaking a
	 * capture overwrites the earlier file.
	 */
	private String getImageFileName() {
		
		String imageFileName = "";
		
		if (this.imageType == ImageType.AuthorizationSignature)
			imageFileName = "Authorization_Signature.jpg";
		else if (this.imageType == ImageType.BankAccountSignature)
			imageFileName = "Bank_Signature.jpg";				
		else if (this.imageType == ImageType.BankJointAccountSignature)
			imageFileName = "Bank_Joint_Signature.jpg";
		else
			imageFileName = "Void_Cheque.jpg";	
		
		return imageFileName;
	}
	
	/**
	 * Only builds the path inside Helper's storage directory; no file is created here. The path is
	 * recorded in mCurrentPhotoPath so onActivityResult can find the image.
	 */
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String imageFileName = this.getImageFileName();

	    File storageDir = Helper.sharedHelper().getStorageDirectory();
	    File image = new File(storageDir, imageFileName);

	    // Remember the path for onActivityResult
	    this.mCurrentPhotoPath = image.getAbsolutePath();

	    return image;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results, and other request codes, are ignored, which leaves any
        // earlier capture of the same kind in place.
        if ((requestCode == Helper.REQUEST_IMAGE_CAPTURE || requestCode == Helper.REQUEST_SIGNATURE_CAPTURE) && resultCode == RESULT_OK) {
        	
        	// SignatureActivity reports where it saved the image; for camera captures the path was
        	// already set in createImageFile.
        	if (requestCode == Helper.REQUEST_SIGNATURE_CAPTURE)
        		this.mCurrentPhotoPath = data.getStringExtra("imageFilePath");
        	
        	try {
	        	// imageType picks the map key for the result. The joint bank signature gets no
	        	// timestamp, and every other value is treated as the void cheque, which also
	        	// updates the preview.
	        	if (this.imageType == ImageType.AuthorizationSignature) {        		        		
	        		this.signatures.put("AuthorizationSignature", this.mCurrentPhotoPath);
	        		this.signatures.put("AuthorizationSignatureTime", Helper.sharedHelper().getFormattedDate(new Date()));
	        		
	        	} else if (this.imageType == ImageType.BankAccountSignature) {        		
	        		this.signatures.put("BankAccountSignature", this.mCurrentPhotoPath);
	        		this.signatures.put("BankAccountSignatureTime", Helper.sharedHelper().getFormattedDate(new Date()));
	        		
	        	} else if (this.imageType == ImageType.BankJointAccountSignature) {        		
	        		this.signatures.put("BankJointAccountSignature", this.mCurrentPhotoPath);
	        		
	        	} else {
	        		this.ivVoidCheque.setImageBitmap(BitmapLoader.loadBitmap(this.mCurrentPhotoPath, Helper.REQUIRED_IMAGE_WIDTH, Helper.REQUIRED_IMAGE_HEIGHT));
	        		this.signatures.put("VoidCheque", this.mCurrentPhotoPath);        		
	        	}
	        	
	        	// Cleared only after the path has been filed, so a later save of instance state
	        	// does not carry a stale camera path.
	        	this.mCurrentPhotoPath = "";
	        	
        	} catch(Exception e) {
        		e.printStackTrace();
        		// An exception thrown while filing the result, such as one from loading the
        		// preview bitmap, skips the reset above and shows a retake message.
        		Helper.sharedHelper().showAlert(this, "Camera Error! Please retake picture");
        	}
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	/**
	 * Rebuilds the adapter over the shared Defaults list on each call instead of notifying the
	 * existing one, then shows the list size in the count label. Does nothing if the list view has
	 * not been looked up yet.
	 */
	void updateDependents() {
		if (this.lvDependents != null) {
			this.mDependentsAdapter = new DependentsAdapter(this, Defaults.sharedDefaults().dependents);
			this.lvDependents.setAdapter(this.mDependentsAdapter);
			this.tvChildrenCount.setText(Defaults.sharedDefaults().dependents.size() + "");
		}
	}
    
    /**
     * Sends the form through whichever email app the user picks from the chooser. The read-URI
     * grant lets that app open the FileProvider attachments.
     */
    void sendEmail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("application/octet-stream");
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Critical Illness Form Submission");
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(this.generateEmailString()));
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"submissions@claims-office.example"});
		
		// Attachments are added as authorization, bank, optional joint, then void cheque, matching
		// the numbered list in generateEmailString. validate guarantees that the three required
		// paths exist.
		Uri authorizationSignature = this.getUri(this.signatures.get("AuthorizationSignature"));
		Uri bankSignature = this.getUri(this.signatures.get("BankAccountSignature"));		
		Uri voidCheque = this.getUri(this.signatures.get("VoidCheque"));
		ArrayList<Uri> uriList = new ArrayList<Uri>();
		uriList.add(authorizationSignature);
		uriList.add(bankSignature);
		
		if (this.signatures.containsKey("BankJointAccountSignature")) {
			Uri bankJointSignature = this.getUri(this.signatures.get("BankJointAccountSignature"));
			uriList.add(bankJointSignature);
		}
		
		uriList.add(voidCheque);
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);		
		this.startActivity(Intent.createChooser(emailIntent, "Choose Email Client:"));
	}
    
    /**
     * The authority must equal the FileProvider authority declared for this package, and the file
     * must sit under a path that provider exposes; otherwise FileProvider.getUriForFile throws.
     */
    Uri getUri(String filePath) {
    	return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filePath));
    }
    
    /**
     * Saves the signature map as JSON, plus the in-flight camera path and imageType, so a capture
     * result that arrives after recreation can still be filed by onActivityResult.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.signatures != null) {
	        Gson gson = new Gson();
	        outState.putString("signatures", gson.toJson(this.signatures));
	        outState.putString("mCurrentPhotoPath", this.mCurrentPhotoPath);
	        outState.putInt("imageType", this.imageType);
	    }
    }
	
	/**
	 * Left empty so the system back key does nothing; the form is left only through the top bar's
	 * left button, which also deletes the captured images.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	/**
	 * Only warns the user with a long toast; no memory is released here.
	 */
	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	    Toast.makeText(this, "Please close one or more apps otherwise this app may close unexpectedly!",
	    		Toast.LENGTH_LONG).show();
	}
}
