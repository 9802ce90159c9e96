/*
 * Shows a PDF passed in as bytes under the documentData intent extra, using the barteksc PDFView,
 * beneath a top bar titled Receipt whose left button closes the screen.
 */
package com.prinevel.claimsapp.ClaimsHistory;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinevel.claimsapp.R;
import com.github.barteksc.pdfviewer.PDFView;

public class PDFViewerActivity extends AppCompatActivity {

    PDFView pdfView;
    byte[] documentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);
        setupTopBar();

        pdfView = (PDFView) findViewById(R.id.pdf_viewer);
        documentData = getIntent().getByteArrayExtra("documentData");
        // The bytes come straight from the launching Intent and are rendered from memory by one
        // chained fromBytes(...).load() call.
        pdfView.fromBytes(documentData).load();
    }

    void setupTopBar() {
        ((TextView) findViewById(R.id.tv_navigation_title)).setText("Receipt");

        findViewById(R.id.btn_top_navigation_right).setVisibility(View.INVISIBLE);
        Button btnLeft = (Button) findViewById(R.id.btn_top_navigation_left);
        // The left button is made visible explicitly, while the right one stays hidden.
        btnLeft.setVisibility(View.VISIBLE);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
