/*
 * Builds the logged-in user's profile from server JSON in a single constructor. It reads the name,
 * the company, the yearly limit as a two-decimal string, HSA and Wellness accounts, three wallet
 * amounts and the list of plans the company offers. Company name and flags come from the nested
 * Company object, and amounts come from the top level. setupAccounts can later rebuild only the
 * accounts from a newer object. The getters return the live maps and list, so callers share this
 * user's state.
 */
package com.prinevel.claimsapp.Model;

import android.annotation.SuppressLint;

import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Net.CCJSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class User {

    private String fullName;
    private String company;
    private String currentYearLimit;
    private boolean hasActiveCI;
    private boolean hasActiveDSAI;
    private boolean hasPFA;
    private HashMap<String, String> wallets;
    private HashMap<String, Account> accounts;
    private ArrayList<String> plans;

    @SuppressLint("DefaultLocale")
    public User(CCJSONObject jObject){
        fullName = "";
        company = "";
        currentYearLimit = "";
        hasActiveCI = false;
        hasActiveDSAI = false;
        hasPFA = false;
        wallets = new HashMap<>();
        accounts = new HashMap<>();
        plans = new ArrayList<>();

        String firstName = jObject.getString("FirstName");
        String lastName = jObject.getString("LastName");

        CCJSONObject jObject_company = jObject.getJSONObject("Company");
        // Joins the two parts with one space, so "First" and "Last" give "First Last".
        fullName = String.format("%s %s", firstName, lastName);
        company = jObject_company.getString("Name");
        float amount = jObject.getFloat("CurrentYearLimit");
        currentYearLimit = String.format("%.2f", amount);
        // Only HSA and Wellness get accounts; RSP has a wallet but no account.
        Account account_hsa = new Account(jObject, AccountType.HSA);
        Account account_wellness = new Account(jObject, AccountType.Wellness);
        accounts.put(AccountType.HSA, account_hsa);
        accounts.put(AccountType.Wellness, account_wellness);
        hasActiveCI = jObject_company.getBoolean("HasAnyActiveCIProducts");
        hasActiveDSAI = jObject_company.getBoolean("HasAnyActiveDSIProducts");
        hasPFA = jObject_company.getBoolean("HasPFA");
        wallets.put(AccountType.HSA, setupWallet(AccountType.HSA, jObject));
        wallets.put(AccountType.Wellness, setupWallet(AccountType.Wellness, jObject));
        wallets.put(AccountType.RSP, setupWallet(AccountType.RSP, jObject));
        // HasPhspComponent adds HSA and HasWellnessComponent adds Wellness, in that order; with
        // neither flag set, the list stays empty.
        plans.clear();
        if (jObject_company.getBoolean("HasPhspComponent"))
            plans.add(AccountType.HSA);
        if (jObject_company.getBoolean("HasWellnessComponent"))
            plans.add(AccountType.Wellness);
    }

    /**
     * The key is the capitalized account type followed by WalletAmount, and the amount is
     * formatted to two decimals in the default locale.
     */
    @SuppressLint("DefaultLocale")
    public String setupWallet(String accountType, CCJSONObject jObject){
        String result = "";
        float amount = jObject.getFloat(String.format("%sWalletAmount", Helper.sharedHelper().capitalize(accountType)));

        result = String.format("%.2f", amount);

        return result;
    }

    /**
     * Clears and rebuilds only the HSA and Wellness accounts, leaving wallets, plans and flags
     * unchanged.
     */
    public void setupAccounts(CCJSONObject jObject){
        accounts.clear();
        Account account_hsa = new Account(jObject, AccountType.HSA);
        Account account_wellness = new Account(jObject, AccountType.Wellness);
        accounts.put(AccountType.HSA, account_hsa);
        accounts.put(AccountType.Wellness, account_wellness);
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCurrentYearLimit() {
        return currentYearLimit;
    }

    public void setCurrentYearLimit(String currentYearLimit) {
        this.currentYearLimit = currentYearLimit;
    }

    public boolean hasActiveCI() {
        return hasActiveCI;
    }

    public void setHasActiveCI(boolean hasActiveCI) {
        this.hasActiveCI = hasActiveCI;
    }

    public boolean hasActiveDSAI() {
        return hasActiveDSAI;
    }

    public void setHasActiveDSAI(boolean hasActiveDSAI) {
        this.hasActiveDSAI = hasActiveDSAI;
    }

    public boolean hasPFA() {
        return hasPFA;
    }

    public void setHasPFA(boolean hasPFA) {
        this.hasPFA = hasPFA;
    }

    /**
     * Returns the map itself, so changes made by a caller change this user.
     */
    public HashMap<String, String> getWallets() {
        return wallets;
    }

    public void setWallets(HashMap<String, String> wallets) {
        this.wallets = wallets;
    }

    public HashMap<String, Account> getAccounts() {
        return accounts;
    }

    public void setAccounts(HashMap<String, Account> accounts) {
        this.accounts = accounts;
    }

    public ArrayList<String> getPlans() {
        return plans;
    }

    public void setPlans(ArrayList<String> plans) {
        this.plans = plans;
    }
}
