/*
 * Holds the signed-in user and the selected plan type in one eagerly created instance. Only the
 * plan type is persisted: saveSession writes it under "planType" in Helper's shared preferences,
 * and restoreSession reads it back, falling back to HSA when none was saved. The user is kept only
 * in memory and is lost when the process ends.
 */
package com.prinevel.claimsapp.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinevel.claimsapp.Model.AccountType;
import com.prinevel.claimsapp.Model.User;

public class Session{
    private static final Session ourInstance = new Session();
    public static Session getInstance() {
        return ourInstance;
    }
    private User user;
    private String planType;
    /**
     * The private constructor keeps this the only instance; the plan type starts as HSA until it
     * is restored or set.
     */
    private Session() {
        planType = AccountType.HSA;
    }

    public void saveSession(Context context){
        SharedPreferences sharedPreferences = Helper.sharedHelper().getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("planType", planType);
        editor.apply();
    }

    public void restoreSession(Context context){
        SharedPreferences sharedPreferences = Helper.sharedHelper().getPreferences(context);
        planType = sharedPreferences.getString("planType", AccountType.HSA);
    }
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }


    public String getPlanType() {
        return planType;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }


}
