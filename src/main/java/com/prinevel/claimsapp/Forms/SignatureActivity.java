/*
 * Cancel, Save and Clear all reach one onClick, which tells them apart by view id. The
 * SignatureView holds the drawing. Only save sets a result with data: it checks the pad, writes
 * the file and then finishes.
 */
package com.prinevel.claimsapp.Forms;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.NotificationActivity;
import com.prinevel.claimsapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Captures a signature. Started for result with the "imageFileName" extra; Save writes the drawing
 * as that JPEG in the storage directory and returns its path as "imageFilePath". Leaving in any
 * other way returns no result.
 */
public class SignatureActivity extends NotificationActivity implements OnClickListener {

	SignatureView signatureView;
	String imageFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature);
		this.initialize();
	}

	void initialize() {
		// This is read before any click can happen, so save always has the file name to build the
		// file with. The name is joined to Helper's storage directory as given.
		this.imageFileName = getIntent().getStringExtra("imageFileName");
		this.signatureView = (SignatureView)this.findViewById(R.id.sv_signature);
		this.findViewById(R.id.btn_signature_clear).setOnClickListener(this);
		this.setupTopBar();
	}

	void setupTopBar() {
		((TextView)this.findViewById(R.id.tv_navigation_title)).setText("Signature");
		Button leftButton = (Button)this.findViewById(R.id.btn_top_navigation_left);
		leftButton.setText("Cancel");
		leftButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.cancel), null, null, null);
		leftButton.setOnClickListener(this);
		Button rightButton = (Button)this.findViewById(R.id.btn_top_navigation_right);
		rightButton.setText("Save");
		rightButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.donebutton), null, null, null);
		rightButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {

		case R.id.btn_top_navigation_left:
			this.setResult(RESULT_CANCELED);
			this.finish();
			break;

		case R.id.btn_top_navigation_right:
			this.save();
			break;

		case R.id.btn_signature_clear:
			this.signatureView.clear();
			break;
		}
	}

	void save() {
		// A pad counts as signed after any move or lift of the finger, so even a single tap passes
		// this check. An empty pad keeps the screen open with an alert.
		if (this.signatureView.isEmpty()) {
			Helper.sharedHelper().showAlert(this, "Please sign before saving");
			return;
		}

		File image = new File(Helper.sharedHelper().getStorageDirectory(), this.imageFileName);

		Bitmap bitmap = this.signatureView.getBitmap();
		// A write error keeps the screen open with the message and sets no result yet, so the user
		// can try Save again.
		try {
			FileOutputStream outputStream = new FileOutputStream(image);
			// Quality is 90 of 100. The bitmap is the pad's own size on a white background.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			Helper.sharedHelper().showAlert(this, "Error: " + e.getLocalizedMessage());
			return;
		}

		Intent data = new Intent();
		data.putExtra("imageFilePath", image.getAbsolutePath());
		// This is set before finish, because a result set after finishing would not reach the
		// caller.
		this.setResult(RESULT_OK, data);
		this.finish();
	}
}
