package com.prinevel.claimsapp.Net;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.common.util.IOUtils;
import com.prinevel.claimsapp.Enums.RequestType;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Helper.Session;
import com.prinevel.claimsapp.Interfaces.FileDownloadInterface;
import com.prinevel.claimsapp.Model.Claim;
import com.prinevel.claimsapp.Model.ClaimEntries;
import com.prinevel.claimsapp.Model.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Claim history, eligible expense types, the claims upload and a past claim's document. Plans go
 * to the server under their keys from Helper.planTypes.
 */
public class ClaimsService {

    public static ClaimsService sharedHelper = new ClaimsService();

    /**
     * from and to are "yyyy-MM-dd". The answer's ClaimDetails holds the page of claims.
     */
    public void getClaimsHistory(String plan, String fromDate, String toDate, int skip, int take, Activity activity,
                                 WebHelperResponseInterface callback) {
        String path = "/api/claims/history?plan=" + encode((String) Helper.sharedHelper().planTypes.get(plan))
                + "&from=" + encode(fromDate) + "&to=" + encode(toDate) + "&skip=" + skip + "&take=" + take;
        WebHelper.sharedHelper.sendRequest(activity, RequestType.Other, "GET", path, null, prefs(activity), callback);
    }

    /**
     * Answered as the array argument: [{"Key":"PHSP","Value":[{"Key":..,"Value":..}]}, {"Key":"CCW",..}].
     */
    public void fetchEligibleExpenses(Activity activity, WebHelperResponseInterface callback) {
        WebHelper.sharedHelper.sendRequest(activity, RequestType.EligibleExpenses, "GET", "/api/claims/eligible-expenses",
                null, prefs(activity), callback);
    }

    /**
     * Sends the claims in ClaimEntries, each with its receipt (the file at Claim.file, base64), for the
     * Session's plan, employer and employee. The answer holds the new account figures and the survey flags.
     */
    public void sendUploadClaimsRequest(Activity activity, WebHelperResponseInterface callback) {
        User user = Session.getInstance().getUser();
        JSONArray claims = new JSONArray();
        for (Claim claim : ClaimEntries.sharedEntries().claims) {
            JSONObject jObject = claim.asJSONObject();
            claims.put(jObject);
            try {
                File file = new File(claim.file == null ? "" : claim.file);
                jObject.put("ReceiptName", file.getName());
                // A receipt that can't be read goes empty, and the server refuses the upload.
                jObject.put("Receipt", "");
                jObject.put("Receipt", Base64.encodeToString(IOUtils.readInputStreamFully(new FileInputStream(file)), Base64.NO_WRAP));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JSONObject body = WebHelper.body(
                "PlanType", Helper.sharedHelper().planTypes.get(Session.getInstance().getPlanType()),
                "Employer", user == null ? "" : user.getCompany(),
                "EmployeeName", user == null ? "" : user.getFullName(),
                "Claims", claims);
        WebHelper.sharedHelper.sendRequest(activity, RequestType.ClaimsQueue, "POST", "/api/claims", body, prefs(activity), callback);
    }

    /**
     * Saves the document of the claim (its receipt, or a PDF of the claim) in the activity's cache
     * directory as "claim_<id>" with the extension of its type.
     */
    public void downloadClaimDocument(int claimId, Activity activity, FileDownloadInterface callback) {
        WebHelper.sharedHelper.downloadFile("/api/claims/" + claimId + "/document", prefs(activity),
                activity.getCacheDir(), "claim_" + claimId, callback);
    }

    private SharedPreferences prefs(Activity activity) {
        return Helper.sharedHelper().getPreferences(activity);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
