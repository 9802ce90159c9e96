/*
 * Keeps the claims being entered in one process-wide list, reached through sharedEntries. The list
 * is copied to and from shared preferences as Gson JSON under the "claims" key. Saving and
 * restoring the list also save and restore the Session, so the two stay together.
 */
package com.prinevel.claimsapp.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Helper.Session;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ClaimEntries {

    public ArrayList<Claim> claims = new ArrayList<>();
    private static ClaimEntries _sharedInstance = null;

    /**
     * Created on first call, without synchronization.
     */
    public static ClaimEntries sharedEntries(){
        if (_sharedInstance == null)
            _sharedInstance = new ClaimEntries();

        return _sharedInstance;
    }

    public void saveClaimEntries(Context context){
        // An empty list removes the saved copy, so nothing is restored next time.
        if (claims.size() == 0) {
            clearSavedEntries(context);
            return;
        }

        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        prefs = Helper.sharedHelper().getPreferences(context);

        editor = prefs.edit();
        // The old value is removed and committed before the new one is written and committed
        // again.
        editor.remove("claims");
        editor.commit();

        Gson gson = new Gson();
        String json = gson.toJson(claims);
        editor.putString("claims", json);

        editor.commit();

        Session.getInstance().saveSession(context);
    }

    public void restoreSavedClaimsEntries(Context context){
        String strJson;

        SharedPreferences prefs = Helper.sharedHelper().getPreferences(context);
        strJson = prefs.getString("claims", null);

        // With nothing saved, both the list in memory and the session are left as they are.
        if (strJson != null){
            if (claims == null)
                claims = new ArrayList<>();
            else
                claims.clear();
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Claim>>(){}.getType();
            // Gson assigns a new list here, so any reference taken earlier to claims does not see
            // the restored entries.
            claims = gson.fromJson(strJson, type);

            Session.getInstance().restoreSession(context);
        }
    }

    public void clearSavedEntries(Context context){
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        prefs = Helper.sharedHelper().getPreferences(context);

        editor = prefs.edit();
        editor.remove("claims");
        editor.commit();
    }
}
