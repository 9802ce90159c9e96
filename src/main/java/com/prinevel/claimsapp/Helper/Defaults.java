package com.prinevel.claimsapp.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinevel.claimsapp.Forms.Dependent;

import java.util.ArrayList;

/**
 * One lazily created shared instance, reached through sharedDefaults(), holds the forms'
 * dependents and the insurance information pages.
 */
public class Defaults {
    private static Defaults _sharedInstance;

    public ArrayList<Dependent> dependents = new ArrayList<>();
    /**
     * WebViewActivity titles a page by whether its URL contains "critical", so only this one may.
     */
    public String CIInfoUrl = "https://insurance-info.example/critical-illness-insurance";
    public String DSAIInfoUrl = "https://insurance-info.example/wait-list-dsai-insurance";

    public static Defaults sharedDefaults() {
        if (_sharedInstance == null)
            _sharedInstance = new Defaults();
        return _sharedInstance;
    }

    /**
     * Ends the stored login, so isUserLoggedIn answers NOT_FOUND afterwards. The remembered user,
     * the company and the visit count stay.
     */
    public void clear(Context context) {
        SharedPreferences sharedPreferences = Helper.sharedHelper().getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("header");
        editor.remove("timestamp");
        editor.remove("expires_on");
        editor.apply();
    }
}
