/*
 * Holds one account's available, claimed and pending amounts for the current year. Each value is
 * read from a server JSON object and kept as a two-decimal string. The JSON keys are built from
 * the capitalized account name.
 */
package com.prinevel.claimsapp.Model;

import android.annotation.SuppressLint;

import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Net.CCJSONObject;

public class Account {

    private String availableAmount;
    private String claimsAmount;
    private String pendingAmount;

    /**
     * String.format without a locale uses the device default, so the decimal separator can be a
     * comma on some devices.
     */
    @SuppressLint("DefaultLocale")
    public Account(CCJSONObject jObject, String accountName){

        availableAmount = "";
        claimsAmount = "";
        pendingAmount = "";

        // If the capitalized name is X, the key is CurrentYearTotalXAvailableAmount; the pending
        // key below drops "Total".
        String key = String.format("CurrentYearTotal%sAvailableAmount", Helper.sharedHelper().capitalize(accountName));
        float amount = jObject.getFloat(key);

        // Rounds to two decimals, so 7.5 becomes "7.50".
        availableAmount = String.format("%.2f", amount);

        key = String.format("CurrentYearTotal%sClaimsAmount", Helper.sharedHelper().capitalize(accountName));
        amount = jObject.getFloat(key);
        claimsAmount = String.format("%.2f", amount);

        key = String.format("CurrentYear%sPendingAmount", Helper.sharedHelper().capitalize(accountName));
        amount = jObject.getFloat(key);
        pendingAmount = String.format("%.2f", amount);

    }

    public String getAvailableAmount() {
        return availableAmount;
    }

    public void setAvailableAmount(String availableAmount) {
        this.availableAmount = availableAmount;
    }

    public String getClaimsAmount() {
        return claimsAmount;
    }

    public void setClaimsAmount(String claimsAmount) {
        this.claimsAmount = claimsAmount;
    }

    public String getPendingAmount() {
        return pendingAmount;
    }

    public void setPendingAmount(String pendingAmount) {
        this.pendingAmount = pendingAmount;
    }
}
