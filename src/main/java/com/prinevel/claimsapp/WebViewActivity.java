/*
 * Shows the web page whose address arrives in the url intent extra, with JavaScript off, under a
 * title chosen from that address. A WebViewClient handles link taps: links to either application
 * PDF name first show an alert pointing to the in-app form, and every tapped link loads inside
 * this WebView.
 */
package com.prinevel.claimsapp;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.prinevel.claimsapp.Helper.Helper;

public class WebViewActivity extends NotificationActivity {

    WebView webView;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initialize();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void initialize() {
        webView = (WebView) findViewById(R.id.wv_main);
        webView.getSettings().setJavaScriptEnabled(false);
        url = getIntent().getStringExtra("url");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("Application.pdf") || url.contains("Applicaton.pdf")) {
                    Helper.sharedHelper().showAlert(WebViewActivity.this, "You can submit the Form through the app (Home Screen -> Exclusive Benefits)");
                    // Returning false lets the WebView load this link itself after the alert.
                    return false;
                }
                // Other links load into the same view, and returning true tells the WebView the
                // tap was handled.
                view.loadUrl(url);
                return true;
            }
        });


        // setupTopBar reads url, so it must run after the extra is fetched; a missing extra leaves
        // url null and toLowerCase would throw.
        setupTopBar();
        webView.loadUrl(url);
        webView.requestFocus();
    }

    void setupTopBar() {

        // Any address containing "critical", in any case, gets the critical illness title, and
        // every other address gets the wait list title.
        if (url.toLowerCase().contains("critical")) {
            ((TextView) findViewById(R.id.tv_navigation_title)).setText("Critical Illness Insurance Info");
        } else {
            ((TextView) findViewById(R.id.tv_navigation_title)).setText("Wait List (DSAI) Insurance Info");
        }

        findViewById(R.id.btn_top_navigation_right).setVisibility(View.GONE);
        findViewById(R.id.btn_top_navigation_left).setOnClickListener(new View.OnClickListener() {
                                                                          @Override
                                                                          public void onClick(View v) {
                                                                              finish();
                                                                          }
                                                                      });
    }
}
