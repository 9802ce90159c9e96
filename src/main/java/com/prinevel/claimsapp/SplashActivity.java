/*
 * Splash screen that opens login only after both a four-second timer has run out and an
 * app-version check has passed. Two flags coordinate this: the timer sets splashTimeOut and moves
 * on only if the check has finished, and a passing check clears apiCallPending and moves on only
 * if the timer has fired, so whichever finishes second starts login. A version below the server
 * minimum shows an update alert instead and never clears apiCallPending, so the splash stays. A
 * network failure offers a retry that runs the check again.
 */
package com.prinevel.claimsapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.prinevel.claimsapp.Helper.Encryption;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Interfaces.AlertResponseInterface;
import com.prinevel.claimsapp.Net.CCJSONArray;
import com.prinevel.claimsapp.Net.CCJSONObject;
import com.prinevel.claimsapp.Net.PublicService;
import com.prinevel.claimsapp.Net.WebHelperResponseInterface;

public class SplashActivity extends AppCompatActivity implements WebHelperResponseInterface {

    /**
     * splashTimeOut starts false and apiCallPending starts true, so neither path alone can open
     * login before the other has finished.
     */
    boolean splashTimeOut = false, apiCallPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        String companyName = "prinevel";
        try{
            companyName = Encryption.getInstance().decrypt(this, Helper.sharedHelper().getPreferences(this).getString("company", null));
        }catch (Exception e){}
        // Partner companies see the powered-by line. The stored company name is decrypted, and the
        // default name, which does not match, is used if that fails.
        if (companyName.toLowerCase().contains("beniplus") || companyName.toLowerCase().contains("mobsquad")){
            findViewById(R.id.ll_powered_by).setVisibility(View.VISIBLE);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissSplashIfPossible();
            }
        }, 4000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the store after the update alert.
        checkForAppExpiry();
    }

    void checkForAppExpiry(){
        PublicService.sharedHelper.checkAppVersion(this, this);
    }

    void dismissSplashIfPossible(){
        splashTimeOut = true;
        if (!apiCallPending)
            dismissSplash();
    }

    void dismissSplash(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    void showAppExpiryAlert() {
        Helper.sharedHelper().showAlert(this, "Sorry! You are using an expired version of the app. Please update to the latest version", "Update", new AlertResponseInterface() {
            @Override
            public void positiveButtonClicked() {
                String appPackageName = getPackageName();
                Intent intent;
                try {
                    // Tries the store app's URI scheme first. If startActivity throws because no
                    // app handles that scheme, the web store page opens instead.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    startActivity(intent);
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void requestDidFinish(CCJSONObject response, CCJSONArray responseArray) {
        // Compares the server's minimum with the built-in current version as doubles: a minimum of
        // 6.5 passes because 6.7 >= 6.5, while 6.8 shows the expiry alert.
        double minAppVersion = response.getJSONObject("jsonResponse").getDouble("version");
        double currentAppVersion = Double.parseDouble("6.7");
        if (currentAppVersion >= minAppVersion){
            apiCallPending = false;
            if (splashTimeOut)
                dismissSplash();
        }else
            showAppExpiryAlert();
    }

    @Override
    public void requestDidFail() {
        Helper.sharedHelper().showAlert(this, "Sorry! An error has occurred. Please check your internet connection and try again", "Retry", new AlertResponseInterface() {
            @Override
            public void positiveButtonClicked() {
                checkForAppExpiry();
            }
        });
    }
}
