/*
 * Singleton of app-wide utilities: modal dialogs, date parsing and formatting, external-storage
 * file handling, image downscaling, and the way the auth token is stored in preferences.
 * getEncodedHeader reverses the token and interleaves it with a timestamp in seconds.
 * getSavedHeader, getToken and isUserLoggedIn read the saved "header" and "timestamp" preferences
 * back through getDecodedHeader, which returns null unless the embedded timestamp matches.
 * Preferences come from getPreferences, which other classes also reach through sharedHelper().
 * saveFile writes files under a fixed folder on external storage, giving each a random unused name
 * in its Claims subfolder.
 */
package com.prinevel.claimsapp.Helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prinevel.claimsapp.Interfaces.AlertResponseInterface;
import com.prinevel.claimsapp.Model.AccountType;
import com.prinevel.claimsapp.Net.CCJSONArray;
import com.prinevel.claimsapp.Net.CCJSONObject;
import com.prinevel.claimsapp.R;
import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;

public class Helper {
    /**
     * Distinct request codes for activity results and permission requests, so a result handler can
     * tell which request returned.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 0x6f;
    public static final int REQUEST_IMAGE_FROM_GALLERY = 0x70;
    public static final int REQUEST_FROM_DB = 0x71;
    public static final int REQUEST_GOOGLE_SIGN_IN = 0x72;
    public static final int REQUEST_GOOGLE_DRIVE_ACCESS = 0x73;
    public static final int REQUEST_LOCAL_STORAGE_ACCESS = 0x74;
    public static final int REQUEST_SIGNATURE_CAPTURE = 222;
    public static final int REQUIRED_IMAGE_WIDTH = 1000;
    public static final int REQUIRED_IMAGE_HEIGHT = 1250;
    /**
     * Created by sharedHelper() on first use, so the public fields below act as process-wide state
     * seen by every caller.
     */
    private static Helper _sharedInstance;
    /**
     * Filled by setExpenseTypes and keyed by AccountType constants; it stays null until that
     * method runs.
     */
    public HashMap<String, CCJSONArray> expenseTypes = null;
    /**
     * Maps each account type to the code string that setExpenseTypes matches, ignoring case, back
     * to the same account type.
     */
    public HashMap planTypes = new HashMap<String, String>() {{
        put(AccountType.HSA, "PHSP");
        put(AccountType.Wellness, "CCW");
    }};
    /**
     * Holds only the most recently shown progress dialog, which is the one dismissProgressDialog
     * closes.
     */
    private Dialog progressDialog;
    /**
     * Cancelled and purged by dismissProgressDialog when set.
     */
    private Timer timer;

    /**
     * Plain flag read and written through isUpdateToken and setUpdateToken; nothing in this class
     * acts on it.
     */
    private boolean updateToken = false;

    public boolean claimSubmittedSuccessfully = false;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static Helper sharedHelper() {
        if (_sharedInstance == null)
            _sharedInstance = new Helper();
        return _sharedInstance;
    }


    public void showProgressDialog(final Activity context){
        // The dialog is built on the UI thread so this can be called from any thread; the field is
        // assigned when the runnable runs, not when this method returns.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new Dialog(context,R.style.AppTheme);
                // Alpha 204 of 255 gives a mostly opaque white backdrop behind the loader layout.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(204,255,255,255)));
                progressDialog.setContentView(R.layout.activity_loader);
                // Neither outside taps nor the back button close it; only dismissProgressDialog
                // does.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();

            }
        });
    }

    /**
     * Stops the timer if one is set, then dismisses the dialog only while it is showing, so repeat
     * calls do nothing; any exception is printed and swallowed.
     */
    public void dismissProgressDialog(){

        try{
            if(timer != null) {
                timer.cancel();
                timer.purge();
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Single-button alert; the OK click runs the optional callback first and then dismisses the
     * dialog.
     */
    public void showAlert(final Context context, final String message, final AlertResponseInterface alertResponseInterface){
        try {

            final Dialog dialog = new Dialog(context, R.style.AppTheme);
            // Alpha 130 dims the screen behind the alert with translucent black.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(130, 0, 0, 0)));
            dialog.setContentView(R.layout.alert_info);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            TextView txtMessage = (TextView) dialog.findViewById(R.id.tv_message);
            txtMessage.setText(message);

            dialog.findViewById(R.id.btn_alert_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(alertResponseInterface != null){
                        alertResponseInterface.positiveButtonClicked();
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same alert with a custom button label; here the click handler only calls the callback and
     * does not dismiss the dialog.
     */
    public void showAlert(final Context context, final String message, final String buttonTitle, final AlertResponseInterface alertResponseInterface){
        try {

            final Dialog dialog = new Dialog(context, R.style.AppTheme);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(130, 0, 0, 0)));
            dialog.setContentView(R.layout.alert_info);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            TextView txtMessage = (TextView) dialog.findViewById(R.id.tv_message);
            txtMessage.setText(message);
            Button btnAlertOk = (Button) dialog.findViewById(R.id.btn_alert_ok);
            btnAlertOk.setText(buttonTitle);

            dialog.findViewById(R.id.btn_alert_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (alertResponseInterface != null) {
                        alertResponseInterface.positiveButtonClicked();
                    }
                }
            });

            dialog.show();

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Delegates with no callback, so OK simply closes the dialog.
     */
    public void showAlert(final Context context, final String message){
        showAlert(context,message, (AlertResponseInterface)null);
    }


    /**
     * Without confirmation this falls back to the single-button alert; otherwise it shows Yes and
     * No, where Yes runs the callback and then dismisses, and No only dismisses.
     */
    public void showAlert(final Context context, final String message, boolean isConfirmationRequired, final AlertResponseInterface alertResponseInterface){

        try {
            if (!isConfirmationRequired) {
                showAlert(context, message, alertResponseInterface);
            } else {

                final Dialog dialog = new Dialog(context, R.style.AppTheme);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(150, 0, 0, 0)));
                dialog.setContentView(R.layout.alert_confirmation);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                TextView txtMessage = (TextView) dialog.findViewById(R.id.tv_message);
                txtMessage.setText(message);

                dialog.findViewById(R.id.btn_alert_yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Called without a null check, so the confirmation path needs a non-null
                        // callback.
                        alertResponseInterface.positiveButtonClicked();
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.btn_alert_no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the whole map on each call. Entries whose "Key" equals "phsp" or "ccw", ignoring
     * case, store their "Value" array under HSA or Wellness. Other keys are skipped, and a later
     * duplicate key overwrites an earlier one.
     */
    public void setExpenseTypes(CCJSONArray expenseTypes){
        this.expenseTypes = new HashMap<>();
        for(int i = 0; i < expenseTypes.length(); i++){
            CCJSONObject expenseObj = expenseTypes.getJSONObj(i);
            if(expenseObj.getString("Key").equalsIgnoreCase("phsp")){
                this.expenseTypes.put(AccountType.HSA, expenseObj.getJSONArray("Value") );
            }else if(expenseObj.getString("Key").equalsIgnoreCase("ccw")){
                this.expenseTypes.put(AccountType.Wellness, expenseObj.getJSONArray("Value") );
            }
        }
    }


    /**
     * Removes only the "province" entry; apply() writes the change asynchronously.
     */
    public void clearProvince(Context context){
        SharedPreferences sharedPreferences = Helper.sharedHelper().getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("province");
        editor.apply();
    }
    public int getCurrentYear(){
        Calendar gc = Calendar.getInstance();
        // Looks up the default zone by its ID, which yields the device's current zone.
        gc.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
        return gc.get(Calendar.YEAR);
    }

    public int getCurrentMonthNumber(){
        Calendar gc = Calendar.getInstance();
        gc.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
        // Calendar.MONTH is zero-based, so January returns 0 and December returns 11.
        return (gc.get(Calendar.MONTH));
    }

    /**
     * One private preferences file named after the package; Session and the token methods read and
     * write this same file.
     */
    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Expects day/month/year separated by "/". Each failure shows an alert naming the bad part and
     * returns false; "15/08/1990", for example, splits into three parts and passes the day and
     * month checks.
     */
    public boolean validateDOB(Context context, String dob){

        String dateComponents[] = dob.split("/");
        if(dateComponents.length < 3) {
            Helper.sharedHelper().showAlert(context, "Invalid Date Format! All Date components (Day,Month,Year) NOT present!");
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            return false;
        }else if (dateComponents.length > 3) {
            Helper.sharedHelper().showAlert(context,"Invalid Date Format! Extra Date components are present!");
            return false;
        }else{
            // The year must be above the current year minus 200 and at most the current year. If
            // the current year is Y, Y-200 is rejected, Y-199 is accepted and Y+1 is rejected.
            int leastCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
            // The day is checked only against 1 to 31, not against the month's length, so 31/02
            // passes.
            if(Integer.parseInt(dateComponents[0]) <= 0 || Integer.parseInt(dateComponents[0]) > 31){
                Helper.sharedHelper().showAlert(context,"Invalid Date! Please enter a correct day.");
                return false;
            }else if(Integer.parseInt(dateComponents[1]) <= 0 || Integer.parseInt(dateComponents[1]) > 12){
                Helper.sharedHelper().showAlert(context,"Invalid Date! Please enter a correct month.");
                return false;
            }else if(Integer.parseInt(dateComponents[2]) <= leastCurrentYear - 200 || Integer.parseInt(dateComponents[2]) > leastCurrentYear){
                Helper.sharedHelper().showAlert(context,"Invalid Date! Please enter a correct year.");
                return false;
            }else{
                return true;
            }
        }
    }



    /**
     * The default pattern gives day/month/year, 24-hour time and a zone name, in the device zone.
     */
    public String getFormattedDate(Date date){
        return getFormattedDate(date, "dd/MM/yyyy HH:mm:ss zzz");
    }

    public String getFormattedDate(Date date, String dateFormat){
        SimpleDateFormat df = new SimpleDateFormat(dateFormat);
        df.setTimeZone(TimeZone.getDefault());
        return df.format(date);
    }

    /**
     * Converts a date string from one pattern to another by parsing with stringToDate and
     * formatting with getFormattedDate.
     */
    public String getDateStringFrom(String dateString, String sourceFormat, String destinationFormat ){
        return getFormattedDate( stringToDate(dateString, sourceFormat) , destinationFormat );
    }

    /**
     * Parses with the given pattern and reformats as dd/MM/yyyy, dropping any time; returns null
     * when parsing fails.
     */
    public String getFormattedDateOnly(String dateString, String dateFormat){
        SimpleDateFormat df = new SimpleDateFormat(dateFormat);
        df.setTimeZone(TimeZone.getDefault());
        try{
            Date dateObj = df.parse(dateString);
            SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
            return fmt.format(dateObj);
        }catch(ParseException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null instead of throwing when the string does not match the pattern.
     */
    public Date stringToDate(String dateString, String dateFormat){
        SimpleDateFormat df = new SimpleDateFormat(dateFormat);
        df.setTimeZone(TimeZone.getDefault());
        try{
            Date dateObj = df.parse(dateString);
            return  dateObj;
        }catch(ParseException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The folder sits at the root of external storage and is created on each call when absent.
     */
    public File getStorageDirectory(){
        File dir = new File(Environment.getExternalStorageDirectory() + "/PrineVel/");
        dir.mkdirs();
        return dir;
    }
    /**
     * Deletes only direct children, because File.delete does not remove a non-empty subfolder;
     * nothing happens when the argument is not a directory.
     */
    public void deleteAllFilesInDirectory(File directory){
        try{
            if(directory.isDirectory()){
                File[] files = directory.listFiles();
                for(File file : files){
                    file.delete();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Whole seconds since the epoch as a decimal string, the same unit isUserLoggedIn compares
     * against "expires_on".
     */
    public String getTimeStampString(){
        return String.valueOf(System.currentTimeMillis()/1000);
    }

    /**
     * Reverses the token, then fills a string of the combined length. Each odd index takes the
     * next timestamp character while any remain, and every other index takes the next
     * reversed-token character. Example: token "abc" and timestamp "12" give reversed "cba", then
     * "c1b2a".
     */
    public String getEncodedHeader(String authToken, String timeStamp){
        String reversedToken = reverseString(authToken);
        char[] reversedTokenChars = reversedToken.toCharArray();
        char[] timeStampChars = timeStamp.toCharArray();
        String newHeaderString = "";
        int timestampCharIndex = 0;
        for(int i =0; i < authToken.length()+timeStamp.length(); i++){
            // i - timestampCharIndex counts the token characters already placed, which is the
            // index of the next one.
            if((i % 2 != 0) && timestampCharIndex < timeStampChars.length){
                newHeaderString += timeStampChars[timestampCharIndex];
                timestampCharIndex++;
            }else{
                newHeaderString += reversedTokenChars[i-timestampCharIndex];
            }

        }
        return newHeaderString;
    }

    /**
     * Inverse of getEncodedHeader: odd indices feed the timestamp until it matches the expected
     * length, and the rest rebuild the reversed token. Example: "c1b2a" with "12" splits into
     * "cba" and "12", so "abc" is returned; a timestamp mismatch returns null.
     */
    public String getDecodedHeader(String header, String timeStamp){
        char[] headerCharacters = header.toCharArray();
        String reversedTokenString = "";
        String extractedTimeStamp = "";
        for(int i =0; i < headerCharacters.length; i++){
            if((i % 2 != 0) && (extractedTimeStamp.length() < timeStamp.length())){
                extractedTimeStamp += headerCharacters[i];
            }else{
                reversedTokenString += headerCharacters[i];
            }

        }

        // The timestamp comparison ignores case.
        if(timeStamp.equalsIgnoreCase(extractedTimeStamp)) {
            return reverseString(reversedTokenString);
        }else {
            return null;
        }
    }

    private String reverseString(String str) {
        char[] stringCharacters = str.toCharArray();
        String reversedString = "";
        for(int i = str.length()-1; i >= 0; i--){
            reversedString += stringCharacters[i];
        }
        return reversedString;
    }

    /**
     * Reads both values with empty defaults and decodes them; returns null when the saved
     * timestamp differs from the one embedded in the header.
     */
    public String getToken(SharedPreferences sharedPreferences){
        String header = sharedPreferences.getString("header", "");
        String timeStamp = sharedPreferences.getString("timestamp", "");
        return getDecodedHeader(header, timeStamp);

    }

    /**
     * Returns the same bitmap when both sides fit within 1600; otherwise it scales the longer side
     * to 1600 and keeps the aspect ratio. Example: 3200x2000 has ratio 1.6 and becomes 1600x1000,
     * while 2000x4000 becomes 800x1600.
     */
    public Bitmap resize(Bitmap image) {

        int maxSize = 1600;

        if (image.getWidth() <= maxSize && image.getHeight() <= maxSize) {
            return image;
        }

        if (image.getWidth() > image.getHeight()) {
            float ratio = (float) image.getWidth() / image.getHeight();
            float finalWidth = maxSize;
            // The int casts truncate, so a fractional shorter side is rounded down.
            return Bitmap.createScaledBitmap(image, (int) finalWidth, (int) (finalWidth / ratio), true);
        } else {
            float ratio = (float) image.getHeight() / image.getWidth();
            float finalHeight = maxSize;
            return Bitmap.createScaledBitmap(image, (int) (finalHeight / ratio), (int) finalHeight, true);
        }
    }

    /**
     * Returns NOT_FOUND when no header can be decoded. Otherwise it returns FALSE when the stored
     * expiry, in seconds, is within 20 minutes of now, and TRUE when it is further off.
     */
    public BooleanExtended isUserLoggedIn(Context context){

        String header = getSavedHeader(context);

        if(header != null){
            SharedPreferences sharedPreferences = Helper.sharedHelper().getPreferences(context);
            long expiresOnInSeconds = Long.parseLong(sharedPreferences.getString("expires_on", ""));
            long currentTimeInSeconds = Long.parseLong(Helper.sharedHelper().getTimeStampString());

            // 20 * 60 gives a 1200-second margin: with expires_on 10000, a current time of 8800
            // already counts as expired, while 8799 is still logged in.
            if(currentTimeInSeconds + 20 * 60 >= expiresOnInSeconds){
                return BooleanExtended.FALSE;
            }else{
                return BooleanExtended.TRUE;
            }
        }else{
            return BooleanExtended.NOT_FOUND;
        }
    }

    /**
     * Null when no timestamp is saved, or when decoding fails on a timestamp mismatch.
     */
    String getSavedHeader(Context context){
        String decodedHeader = null;
        // get saved header
        SharedPreferences sharedPreferences = Helper.sharedHelper().getPreferences(context);
        String timeStamp = sharedPreferences.getString("timestamp", null);
        if(timeStamp != null ){
            String encodedHeader = sharedPreferences.getString("header", null);
            decodedHeader = Helper.sharedHelper().getDecodedHeader(encodedHeader, timeStamp);
        }
        return decodedHeader;
    }

    public boolean isUpdateToken() {
        return updateToken;
    }

    public void setUpdateToken(boolean updateToken) {
        this.updateToken = updateToken;
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "hELLO" becomes "Hello"; the
     * word needs at least one character.
     */
    public String capitalize(String word){
        return word.substring(0,1).toUpperCase() + word.substring(1).toLowerCase();
    }

    /**
     * Seeded from the current millisecond, so calls in the same millisecond return the same
     * string; each character is drawn from the 62 letters and digits.
     */
    public String getRandomString(int length){
        Random rand = new Random(System.currentTimeMillis());
        StringBuilder builder = new StringBuilder(length);
        String characterSet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        for(int i = 0; i < length; i++){
            builder.append(characterSet.charAt(rand.nextInt(characterSet.length())));
        }
        return builder.toString();
    }

    public File getClaimsStorageDirectory(){
        File dir = new File(getStorageDirectory(), "Claims");
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes the whole stream to a new file with a random 15-character name in the Claims folder
     * and returns its absolute path. On IOException it returns "Error: " plus the message instead
     * of throwing, so callers must check for that prefix.
     */
    public String saveFile(InputStream inputStream, String extension){
        File f;
        // Draws new names until one is not already on disk, so an existing file is never
        // overwritten.
        do{
            String fileName = getRandomString(15) + "." +  extension;
            f = new File(getClaimsStorageDirectory(), fileName);
        }while(f.exists());
        
        try {
            FileOutputStream outputStream = new FileOutputStream(f);
            byte data[] = IOUtils.readInputStreamFully(inputStream);
            outputStream.write(data);
            outputStream.close();
            // Closes the caller's input stream too on success.
            inputStream.close();
            return f.getAbsolutePath();
        }catch (IOException e){
            return "Error: " + e.getLocalizedMessage();
        }
    }
}
