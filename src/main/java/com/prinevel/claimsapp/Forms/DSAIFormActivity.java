/*
 * Collects a wait-list insurance (DSAI) enrolment form and submits it through an email app chosen
 * from a chooser. The form takes applicant, spouse, dependent, monthly-payment and banking
 * details, plus two signatures and a void cheque photo. Dependents live in the shared
 * Defaults.sharedDefaults().dependents list; a dialog edits that list and a DependentsAdapter
 * shows it. Each image capture first sets imageType, then starts SignatureActivity or the camera,
 * and onActivityResult uses imageType to file the returned path under a key in the signatures map.
 * Submit runs validate, then sendEmail, which reads those paths back from signatures and turns
 * them into FileProvider attachments.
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
import android.widget.AdapterView;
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

public class DSAIFormActivity extends NotificationActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Maps "BankAccountSignature", "BankJointAccountSignature" and "VoidCheque" to image file
	 * paths, and "BankAccountSignatureTime" to a formatted timestamp. Whether a key is present
	 * decides validation, the email text and which files are attached.
	 */
	Map<String,String> signatures;
	/**
	 * Path of the image being captured: set by createImageFile before the camera starts, or taken
	 * from the signature result, then reset to "" once stored.
	 */
	String mCurrentPhotoPath;
	/**
	 * Which image the pending capture is for; it must be set before getImageFileName runs and is
	 * read again when the result arrives.
	 */
	int imageType;
	
	EditText etEmployerName,etEmployeeName,etEmployeeDOB,etAddress,etProvince,etPostalCode,etSpouseName,etSpouseDOB,etAccountNumber,etBranchNo,etInstitution,etBankAccountName;
	 DependentsAdapter mDependentsAdapter;
	/**
	 * List position tapped in onItemClick, kept so the later edit and delete callbacks know which
	 * dependent to act on.
	 */
	int selectedIndex;
    Dialog dialog;
    
    ImageView ivVoidCheque;
    

    Button btnAddDependent, btnBankSignature,btnVoidCheque,btnBankJointSignature;
	
	ListView lvDependents;
	CheckBox cbEmployee,cbSpouse,cbChildren;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forms_dsai);
		
		// initialize must run first so that lvDependents is found before updateDependents checks
		// it. The list is held by Defaults.sharedDefaults(), so any entries it already holds
		// appear straight away.
		initialize();
		updateDependents();
	}
	
	@Override
	public void onResume(){
	    super.onResume();
	    
	   
	}
	
	void initialize(){
		
		//company
		 etEmployerName = (EditText) findViewById(R.id.et_forms_dsai_employerName);
		
		
		//employee
		etEmployeeName = (EditText) findViewById(R.id.et_forms_dsai_employeeName);
		etEmployeeDOB = (EditText) findViewById(R.id.et_forms_dsai_employeeDOB);
		etAddress = (EditText) findViewById(R.id.et_forms_dsai_Address);
		etProvince = (EditText) findViewById(R.id.et_forms_dsai_province);
		etPostalCode = (EditText) findViewById(R.id.et_forms_dsai_postalCode);
		
		
		
		//spouse
		etSpouseName = (EditText) findViewById(R.id.et_forms_dsai_spouseName);
		etSpouseDOB = (EditText) findViewById(R.id.et_forms_dsai_spouseDOB);
		
		
		
		//dependents
		btnAddDependent = (Button) findViewById(R.id.btn_forms_dsai_add_dependent);
		lvDependents = (ListView) findViewById(R.id.lv_forms_dsai_dependents);
		
		
		
		
		//checkboxes
		 cbEmployee = (CheckBox) findViewById(R.id.cb_forms_dsai_employee);
		 cbSpouse = (CheckBox) findViewById(R.id.cb_forms_dsai_spouse);
		 cbChildren = (CheckBox) findViewById(R.id.cb_forms_dsai_children);
		
		
		
		//banking info
		etBranchNo = (EditText) findViewById(R.id.et_forms_dsai_branchNo);
		etInstitution = (EditText) findViewById(R.id.et_forms_dsai_Institution);
		etAccountNumber = (EditText) findViewById(R.id.et_forms_dsai_AccountNo);
		etBankAccountName = (EditText) findViewById(R.id.et_forms_dsai_BankRecordName);
		
		//buttons
		btnBankSignature = (Button) findViewById(R.id.btn_forms_dsai_bank_signature);
		
		btnBankJointSignature = (Button) findViewById(R.id.btn_forms_dsai_bank_joint_signature);
		
		btnVoidCheque = (Button) findViewById(R.id.btn_forms_dsai_voidCheque);
		
		//image views
		
		ivVoidCheque = (ImageView) findViewById(R.id.iv_forms_dsai_voidCheque);
		
	
		//set listeners
		btnAddDependent.setOnClickListener(this);
		btnBankSignature.setOnClickListener(this);
		btnBankJointSignature.setOnClickListener(this);
		btnVoidCheque.setOnClickListener(this);
		
		//set up resources
		
		signatures = new HashMap<String,String>();
		
		setupTopBar();
		mCurrentPhotoPath = "";
		
		lvDependents.setOnItemClickListener(this);
		// The list sits inside a scrolling parent. On ACTION_DOWN the parent is told not to steal
		// the gesture, so the list scrolls itself; on ACTION_UP the parent is allowed to intercept
		// again. The event is still forwarded to the list's own onTouchEvent, so scrolling and
		// item clicks keep working, and returning true consumes it.
		lvDependents.setOnTouchListener(new View.OnTouchListener() {

	        // Setting on Touch Listener for handling the touch inside ScrollView
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            // Disallow the touch request for parent scroll on touch of child view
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
	 * Both top-bar buttons route to onClick, which tells them apart by view id.
	 */
	void setupTopBar(){
		TextView title = (TextView) findViewById(R.id.tv_navigation_title);
		title.setText("DSAI");
		
		Button right = (Button) findViewById(R.id.btn_top_navigation_right);
		right.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.submit), null, null, null);
		right.setText("Submit");
		right.setOnClickListener(this);
		
		findViewById(R.id.btn_top_navigation_left).setOnClickListener(this);
	}
	
	/**
	 * The back key is ignored. Only the left top-bar button leaves this screen, and that path also
	 * deletes the captured image files.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
	    super.onRestoreInstanceState(savedInstanceState);
	    
	    Gson gson = new Gson();
	    try {
	    	// A Bundle can't hold a Map directly, so the map comes back from the JSON string
	    	// written in onSaveInstanceState. The cheque preview is redrawn from its path because
	    	// the bitmap itself is not part of the saved state. Any exception here is only
	    	// printed.
	    	signatures=gson.fromJson(savedInstanceState.getString("signatures"), new TypeToken<Map<String, String>>() {}.getType());
	    	if(signatures.containsKey("VoidCheque"))
	    		ivVoidCheque.setImageBitmap(BitmapLoader.loadBitmap(signatures.get("VoidCheque"), Helper.REQUIRED_IMAGE_WIDTH, Helper.REQUIRED_IMAGE_HEIGHT));
	    		
		} catch (NullPointerException e) {
		    e.printStackTrace();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    
	    try {
		// Restoring the pending path and imageType lets a camera result that arrives after the
		// activity is recreated be filed under the right key.
		mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
		imageType = savedInstanceState.getInt("imageType");
	    } catch (NullPointerException e) {
		e.printStackTrace();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_forms_dsai_add_dependent:
			showAddDependentDialog(Action.ADD);
			break;
			
		case R.id.btn_forms_dsai_bank_signature:
			captureBankSignature();
			break;
			
		case R.id.btn_forms_dsai_bank_joint_signature:
			captureBankJointSignature();
			break;
			
		case R.id.btn_forms_dsai_voidCheque:
			attachVoidCheque();
			break;
			
		case R.id.btn_top_navigation_left:	
			// The activity finishes, and every file in the storage directory is then removed, so
			// images captured for an unsent form don't linger.
			finish();
			Helper.sharedHelper().deleteAllFilesInDirectory(Helper.sharedHelper().getStorageDirectory());
			break;
			
		case R.id.btn_top_navigation_right:
			// validate shows its own message on failure, so the click just stops here.
			if (validate()== false)
				return;
			sendEmail();
			break;
		}
	}
	
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Kept in a field because the dialog callbacks run after this method returns.
		selectedIndex = position;
		final CharSequence[] options = { "Edit Dependent", "Delete Dependent", "Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("I want to");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
            	// The chosen option is matched by its label text, so the labels here and in
            	// options must stay identical.
            	if (options[item].toString().equalsIgnoreCase("Edit Dependent"))			
            		showAddDependentDialog(Action.UPDATE);
            	else if (options[item].toString().equalsIgnoreCase("Delete Dependent"))			
            		new AlertDialog.Builder(DSAIFormActivity.this)
	        		.setTitle("")
	        		.setMessage("Are you sure you want to delete this dependent?")
	        		.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
	        		{ 
	        		    @Override
	        		    public void onClick(DialogInterface dialog, int which) { 
	        		    	// Looks up the dependent at the stored position in the shared list and
	        		    	// asks the adapter to remove that object.
	        		    	mDependentsAdapter.remove(Defaults.sharedDefaults().dependents.get(selectedIndex));
	        		    }
	        		})
	        		
	        		 .setNegativeButton("No", null).show();
            }

        }).show();
	}
	
	/**
	 * Checks run in a fixed order and the first failure shows a toast and returns false, so the
	 * user sees one problem at a time. Spouse DOB is required only when a spouse name is entered.
	 * Bank signature and void cheque must both be present, while the joint signature is optional.
	 * validateDOB returns false without a toast from this method.
	 */
	boolean validate(){
		if (getTrimmedLength(etEmployerName.getText().toString())==0){
			Toast.makeText(this,"Please Enter Company Name!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (getTrimmedLength(etEmployeeName.getText().toString())==0){
			Toast.makeText(this,"Please Enter Employee Full Name!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (getTrimmedLength(etEmployeeDOB.getText().toString())==0){
			Toast.makeText(this,"Please Enter Employee DOB!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (Helper.sharedHelper().validateDOB(this,etEmployeeDOB.getText().toString())==false){
			return false;
		}
		 if (getTrimmedLength(etSpouseName.getText().toString())>0){
			
			if (getTrimmedLength(etSpouseDOB.getText().toString())==0){
				Toast.makeText(this,"Please Enter Spouse DOB!", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (Helper.sharedHelper().validateDOB(this,etSpouseDOB.getText().toString())==false){
				return false;
			}
		}
		if (getTrimmedLength(etAddress.getText().toString())==0){
			Toast.makeText(this,"Please Enter Address with City!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (getTrimmedLength(etProvince.getText().toString())==0){
			Toast.makeText(this,"Please Enter Province!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (getTrimmedLength(etPostalCode.getText().toString())==0){
			Toast.makeText(this,"Please Enter Postal Code!", Toast.LENGTH_SHORT).show();
			return false;
		}
		// At least one of the three payment boxes must be ticked.
		if (cbEmployee.isChecked()==false && cbSpouse.isChecked()==false && cbChildren.isChecked()==false){
			Toast.makeText(this,"Please select a Monthly Payment!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (getTrimmedLength(etBranchNo.getText().toString())==0){
			Toast.makeText(this,"Please Enter Branch No!", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Only the trimmed length is compared, so "  00123 " counts as 5; the institution check
		// below works the same way with 3.
		if (getTrimmedLength(etBranchNo.getText().toString())!=5){
			Toast.makeText(this,"Branch No should be 5 digits!", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (getTrimmedLength(etInstitution.getText().toString())==0){
			Toast.makeText(this,"Please Enter Institution No!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (getTrimmedLength(etInstitution.getText().toString())!=3){
			Toast.makeText(this,"Institution No should be 3 digits!", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (getTrimmedLength(etAccountNumber.getText().toString())==0){
			Toast.makeText(this,"Please Enter Account No!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (getTrimmedLength(etBankAccountName.getText().toString())==0){
			Toast.makeText(this,"Please Enter Name as per Banks Records!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(signatures.containsKey("BankAccountSignature") == false)
		{
			Toast.makeText(this, "Please Input Bank Signature!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(signatures.containsKey("VoidCheque") == false)
		{
			Toast.makeText(this, "Please attach Void Cheque!", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * imageType is set first because getImageFileName picks the file name from it. The result
	 * comes back under REQUEST_SIGNATURE_CAPTURE with the saved path in the "imageFilePath" extra.
	 */
	void captureBankSignature(){
		imageType = ImageType.BankAccountSignature;
		Intent intent = new Intent(this, SignatureActivity.class);
		intent.putExtra("imageFileName",getImageFileName());
		startActivityForResult(intent, Helper.REQUEST_SIGNATURE_CAPTURE);
	}
	
	void captureBankJointSignature(){
		imageType = ImageType.BankJointAccountSignature;
		Intent intent = new Intent(this, SignatureActivity.class);
		intent.putExtra("imageFileName",getImageFileName());
		startActivityForResult(intent, Helper.REQUEST_SIGNATURE_CAPTURE);
	}
	
	/**
	 * imageType must be set before showCamera, because createImageFile names the output file from
	 * it.
	 */
	void attachVoidCheque(){
		imageType = ImageType.VoidCheque;
		showCamera();
	}
	
	/**
	 * Builds the text with "\n" line breaks and turns every one into "<br/>" at the end, since the
	 * result is passed through Html.fromHtml. Spouse lines appear only for a non-blank spouse
	 * name. Dependents are numbered from 1 in list order.
	 */
	String generateEmailString(){
		String msg ="";

		msg +="<b><center>Wait List Insurance(DSAI) Form</center></b>\n";

		msg += "\n<b>Applicant Details:</b>\n";
		msg += "Employer : " + etEmployerName.getText().toString() + "\n";
		msg += "Name : " + etEmployeeName.getText().toString() + "\n";
		msg += "DOB : " + etEmployeeDOB.getText().toString() + "\n";
		if (getTrimmedLength(etSpouseName.getText().toString())>0){
		msg += "Spouse Name : " + etSpouseName.getText().toString() + "\n";
		msg += "Spouse DOB : " + etSpouseDOB.getText().toString() + "\n";
		}
		msg += "Address : " + etAddress.getText().toString() + "\n";
		msg += "Province : " + etProvince.getText().toString() + "\n";
		msg += "Postal Code : " + etPostalCode.getText().toString() + "\n";
		
		if (Defaults.sharedDefaults().dependents.size()>0)
			msg += "\n<b>Dependents:</b>\n";
		for (int i = 0; i < Defaults.sharedDefaults().dependents.size(); i++) {
			Dependent dependent = Defaults.sharedDefaults().dependents.get(i);

			msg += (i+1) + ". " + dependent.getDescription() + "\n";
		}
		
		
		msg  += "<b>\nMonthly Payment:</b>\n";
		if (cbEmployee.isChecked()){
			msg+="Employee ($20.00/month)\n";
		}
		if (cbSpouse.isChecked()){
			msg+="Spouse ($20.00/month)\n";
		}
		if (cbChildren.isChecked()){
			msg+="Children ($20.00/month)\n";
		}

		msg += "\n<b>Banking Data:</b>\n";
		msg += "Branch No : " + etBranchNo.getText().toString() + "\n";
		msg += "Institution : " + etInstitution.getText().toString() + "\n";
		msg += "Account Number : " + etAccountNumber.getText().toString() + "\n";
		msg += "Bank Customer Name : " + etBankAccountName.getText().toString() + "\n";
		// Taken from the time recorded when the bank signature result arrived in onActivityResult.
		msg += "Signature Timestamp: " + signatures.get("BankAccountSignatureTime")+ "\n";
		
		msg += "\n<b>Attached Images:\n</b>";
		// Numbered in the same order sendEmail attaches the files. Without a joint signature the
		// cheque is item 2; with one it is item 3.
		int index = 1;
		msg += (index++) + ". Bank Account Signature\n";
        if(signatures.containsKey("BankJointAccountSignature"))
        	msg += (index++)+". Bank Account (Joint) Signature\n";
        msg += (index++)+". VOID Cheque\n";
		
		
		return msg.replaceAll("\n","<br/>");
	}
	
	/**
	 * Counts whitespace-only input as empty: "   " gives 0.
	 */
	int getTrimmedLength(String str){
		return str.trim().length();
	}
	
	/**
	 * Opens a full-screen dialog that adds a dependent (Action.ADD) or edits the one at
	 * selectedIndex (Action.UPDATE). When editing, only the female and smoker buttons are set from
	 * the stored values; otherwise the layout's default selection stays.
	 */
	public void showAddDependentDialog(final int action) {
        dialog = new Dialog(DSAIFormActivity.this, R.style.AppTheme);

        // Translucent black backdrop: alpha 191 of 255, about 75 % opaque.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.argb(191, 0, 0, 0)));
        dialog.setOwnerActivity(DSAIFormActivity.this);
        dialog.setContentView(R.layout.activity_dependents);

        SegmentedGroup genderGroup = (SegmentedGroup) dialog.findViewById(R.id.sc_forms_dependents_gender);
        SegmentedGroup smokingGroup = (SegmentedGroup) dialog.findViewById(R.id.sc_forms_dependents_smokingStatus);
        final EditText etDependentName = (EditText) dialog.findViewById(R.id.et_forms_dependent_name);
        final EditText etDependentDOB = (EditText) dialog.findViewById(R.id.et_forms_dependent_dob);
        final RadioButton rbGenderMale = (RadioButton) dialog.findViewById(R.id.sc_forms_dependents_gender_option1);
        final RadioButton rbGenderFemale = (RadioButton) dialog.findViewById(R.id.sc_forms_dependents_gender_option2);
        final RadioButton rbSmokingSmoker = (RadioButton) dialog.findViewById(R.id.sc_forms_dependents_smokingStatus_option1);
        final RadioButton rbSmokingStatusNonSmoker = (RadioButton) dialog.findViewById(R.id.sc_forms_dependents_smokingStatus_option2);
        Button btnSave = (Button) dialog.findViewById(R.id.btn_forms_dependents_save);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_forms_dependents_cancel);

        genderGroup.setTintColor(getResources().getColor(R.color.app_blue), getResources().getColor(android.R.color.white));
        smokingGroup.setTintColor(getResources().getColor(R.color.app_blue), getResources().getColor(android.R.color.white));

        if (action == Action.UPDATE) {
            etDependentName.setText(Defaults.sharedDefaults().dependents.get(selectedIndex).dependentName);
            etDependentDOB.setText(Defaults.sharedDefaults().dependents.get(selectedIndex).dependentDOB);

            if (Defaults.sharedDefaults().dependents.get(selectedIndex).dependentGender.equalsIgnoreCase("female"))
                rbGenderFemale.setChecked(true);

            if (Defaults.sharedDefaults().dependents.get(selectedIndex).dependentSmokingStatus.equalsIgnoreCase("smoker"))
                rbSmokingSmoker.setChecked(true);

        }

        dialog.show();
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Name and DOB must be non-blank and the DOB must pass validateDOB before anything
                // is saved; each failure returns and leaves the dialog open.
                if (etDependentName.getText().toString()
                        .trim().length() == 0) {
                    Helper.sharedHelper().showAlert(DSAIFormActivity.this,
                            "Please enter Dependent Name!");
                    return;
                }
                else if (etDependentDOB.getText().toString()
                        .trim().length() == 0) {
                    Helper.sharedHelper().showAlert(DSAIFormActivity.this,
                            "Please enter Dependent DOB!");
                    return;
                }
                else if (Helper.sharedHelper().validateDOB(DSAIFormActivity.this,etDependentDOB.getText().toString())==false){
            		return;
            	}
                else {
                    Dependent dependent = new Dependent();
                    dependent.dependentName = etDependentName.getText().toString();
                    dependent.dependentDOB = etDependentDOB.getText().toString();

                    // Gender is "Female" unless male is checked, and smoking status is "Smoker"
                    // unless non-smoker is checked, so an empty selection falls to the second
                    // value.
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
                        // An update removes the old entry and inserts the new one at the same
                        // index, which keeps the list order.
                        Defaults.sharedDefaults().dependents.remove(selectedIndex);
                        Defaults.sharedDefaults().dependents.add(
                                selectedIndex, dependent);
                    }
                    // Rebuilds the adapter so the list shows the changed shared list.
                    updateDependents();
                    dialog.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
	
	/**
	 * resolveActivity checks that some app can take the picture before a file is prepared. The
	 * file Uri goes in EXTRA_OUTPUT so the camera writes the full-size image to mCurrentPhotoPath.
	 * If no file could be made, an error alert is shown and nothing starts.
	 */
	void showCamera() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				Helper.sharedHelper().showAlert(this,
						"Error: " + ex.getLocalizedMessage());
			}

			if (photoFile != null) {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, Helper.REQUEST_IMAGE_CAPTURE);
			}
		} else {
			Helper.sharedHelper().showAlert(this,
					"Camera Error! Please try again later");
		}
	}

	/**
	 * Each image type has one fixed name, so capturing the same type again writes over the earlier
	 * file. Any type not matched earlier, including VoidCheque, gets the cheque name.
	 */
	private String getImageFileName()
	{
		if (imageType == ImageType.AuthorizationSignature)
			return "Authorization_Signature.jpg";
		else if (imageType == ImageType.BankAccountSignature)
			return "Bank_Signature.jpg";
		else if(imageType == ImageType.BankJointAccountSignature)
			return "Bank_Joint_Signature.jpg";
		else
			return "Void_Cheque.jpg";
	}
	/**
	 * Only builds the File object for the path and records its absolute path in mCurrentPhotoPath;
	 * nothing is written to disk here.
	 */
	private File createImageFile() throws IOException {
		String imageFileName = getImageFileName();
		File storageDir = Helper.sharedHelper().getStorageDirectory();
		File image = new File(storageDir, imageFileName);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}
	  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results for the two capture requests are handled; a cancelled capture
		// leaves signatures unchanged.
		if ((requestCode == Helper.REQUEST_IMAGE_CAPTURE||requestCode == Helper.REQUEST_SIGNATURE_CAPTURE)
				&& resultCode == RESULT_OK) {
			// A signature result carries its own path; a camera result uses the path stored before
			// the camera started.
			if (requestCode == Helper.REQUEST_SIGNATURE_CAPTURE)
				mCurrentPhotoPath = data.getStringExtra("imageFilePath");
			try
			{
				if(imageType == ImageType.BankAccountSignature)
				{
					signatures.put("BankAccountSignature", mCurrentPhotoPath);
					
					// The bank signature also records when it was captured, for the email text.
					signatures.put("BankAccountSignatureTime", Helper.sharedHelper().getFormattedDate(new Date()));
					
				}
				else if(imageType == ImageType.BankJointAccountSignature)
				{
					signatures.put("BankJointAccountSignature", mCurrentPhotoPath);
				}
				else
				{
					// The preview is loaded before the path is stored, so if loading throws, the
					// cheque is not recorded and the user is asked to retake it.
					ivVoidCheque.setImageBitmap(BitmapLoader.loadBitmap(mCurrentPhotoPath, Helper.REQUIRED_IMAGE_WIDTH, Helper.REQUIRED_IMAGE_HEIGHT));
					signatures.put("VoidCheque", mCurrentPhotoPath);
				}
				// Cleared so the next capture starts from an empty path.
				mCurrentPhotoPath = "";
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Helper.sharedHelper().showAlert(this,
						"Camera Error! Please retake the picture");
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
	 * A fresh adapter over the shared list is built on each call. The null check skips this if the
	 * list view has not been looked up yet.
	 */
	void updateDependents(){
		if (lvDependents!=null){
			mDependentsAdapter = new DependentsAdapter(this, Defaults.sharedDefaults().dependents);
			lvDependents.setAdapter(mDependentsAdapter);
		}
	}
	
	/**
	 * Sends all attachments in one ACTION_SEND_MULTIPLE intent, adding the joint signature only if
	 * it exists, in the same order as the email text lists them. It relies on validate having
	 * confirmed the bank signature and void cheque paths. The read-permission flag lets the chosen
	 * mail app open the content URIs.
	 */
	void sendEmail(){
		Intent mailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE); 
		mailIntent.setType("application/octet-stream");
		mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Wait List Coverage (DSAI) Form Submission"); 
		mailIntent.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(generateEmailString()));
		mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"submissions@forms.example"});
		
		String signaturesImagePath = signatures.get("BankAccountSignature");
		Uri signaturesImageUri = getUri(signaturesImagePath);
		
		String voidChequeImagePath = signatures.get("VoidCheque");
		Uri voidChequeImageUri = getUri(voidChequeImagePath);
		
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(signaturesImageUri);
		if(signatures.containsKey("BankJointAccountSignature") == true)
		{
			uris.add(getUri(signatures.get("BankJointAccountSignature")));
		}
		uris.add(voidChequeImageUri);
		mailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    	startActivity(Intent.createChooser(mailIntent, "Choose Email Client:"));   
	}
	
	/**
	 * The authority is the package name plus ".fileprovider" and must match the FileProvider
	 * declared for the app, or getUriForFile fails.
	 */
	Uri getUri(String path){
	    return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
	}
	
	
	@Override
	protected void onDestroy(){
	    super.onDestroy();
	    
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
	    super.onSaveInstanceState(outState);
	    // The map is stored as a JSON string because Bundle has no Map type. The pending path and
	    // imageType are saved with it so an in-progress capture can be matched after recreation.
	    if (signatures!=null)
	    {
		Gson gson = new Gson();
		outState.putString("signatures", gson.toJson(signatures));
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
		outState.putInt("imageType", imageType);
	    }
	}

	@Override
	public void onLowMemory(){
	    super.onLowMemory();
	    // Warns the user when the system reports low memory.
	    Helper.sharedHelper().showAlert(this, "Please close one or more apps otherwise this app may close unexpectedly!");
	}
}
