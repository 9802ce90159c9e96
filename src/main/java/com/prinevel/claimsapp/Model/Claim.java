/*
 * Holds one claim as entered, with every value kept as a string. asJSONObject builds the shape
 * sent with the claim, while toJSON and fromJSONObject form a fuller round-trip shape that adds
 * the display label and the file. Two helpers convert a bitmap to and from Base64 PNG text.
 */
package com.prinevel.claimsapp.Model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class Claim {

    public String patientName;
    public String date;
    public String typeOfExpense;
    public String amount;
    public String file;
    public String typeOfExpenseKey;

    public Claim() {

    }

    /**
     * Gives a readable summary; the file and the expense key are left out.
     */
    public String asString() {
        String result = "";
        result += "Patient Name : " + patientName + "\n";
        result += "Date : " + date + "\n";
        result += "Type of Expense : " + typeOfExpense + "\n";
        result += "Amount : " + amount + "\n";
        return result;
    }

    public JSONObject asJSONObject() {
        JSONObject jObject = new JSONObject();

        try {
            jObject.put("PatientName", patientName);
            // Sends the expense key, not the display label, under ExpenseType.
            jObject.put("ExpenseType", typeOfExpenseKey);
            jObject.put("Date", date);
            jObject.put("Amount", amount);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return jObject;
    }

    public JSONObject toJSON() {
        JSONObject jObject = new JSONObject();

        try {
            jObject.put("PatientName", patientName);
            jObject.put("ExpenseType", typeOfExpense);
            jObject.put("ExpenseTypeKey", typeOfExpenseKey);
            jObject.put("Date", date);
            jObject.put("Amount", amount);
            jObject.put("File", file);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return jObject;
    }

    /**
     * A missing field throws at its getString, so it and every later field keep their old values,
     * and the error is only printed.
     */
    public void fromJSONObject(JSONObject jObject) {
        try {
            patientName = jObject.getString("PatientName");
            typeOfExpense = jObject.getString("ExpenseType");
            typeOfExpenseKey = jObject.getString("ExpenseTypeKey");
            date = jObject.getString("Date");
            amount = jObject.getString("Amount");
            file = jObject.getString("File");
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public String bitmapToString(Bitmap bitmap){
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        // PNG ignores the quality argument, so the encoding is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        byte [] b=baos.toByteArray();
        String temp= Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }

    public Bitmap stringToBitmap(String encodedString){
        // Invalid Base64 throws and yields null; valid Base64 that is not an image makes
        // decodeByteArray return null.
        try {
            byte [] encodeByte= Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap= BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch(Exception e) {
            e.getMessage();
            return null;
        }
    }

    @Override
    public String toString(){
        String result = "";

        result = toJSON().toString();

        return result;
    }
}
