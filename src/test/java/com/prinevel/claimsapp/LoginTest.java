/*
 * Checks the login, forgot-password and change-password flows against the real screens and the
 * app's shared preferences. A login is stored as an encoded token header, a timestamp and an
 * expires_on value, and Helper.isUserLoggedIn reads them back as TRUE, FALSE or NOT_FOUND.
 * storeLogin writes that same record by hand, so login state can be set up without a server round
 * trip, while submit fills in the login form and waits for the screen it starts. Tests call
 * Defaults.clear between logins to drop the stored token while the encrypted user, the company and
 * the visit count stay.
 */
package com.prinevel.claimsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prinevel.claimsapp.Helper.BooleanExtended;
import com.prinevel.claimsapp.Helper.Defaults;
import com.prinevel.claimsapp.Helper.Encryption;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Helper.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Log in (job 2), forgot password (job 3), change password (job 7), and the stored-login rules they
 * rest on (header encoding, login state, encryption, Defaults.clear).
 */
public class LoginTest extends AppTestBase {

    /**
     * One shared Helper instance, through which the tests read and write the same preferences the
     * app uses.
     */
    private static final Helper helper = Helper.sharedHelper();

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // Goes through Helper rather than opening a file by name, so the test sees the preferences
        // the app writes.
        return helper.getPreferences(app());
    }

    private static LoginActivity loginScreen() {
        // setup() runs create, start, postCreate, resume and visible, so whatever onCreate does
        // with a stored login has already happened when this returns.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Stores a login as LoginActivity does, whose token expires the given seconds from now. */
    private static void storeLogin(long expiresIn) {
        // The header is encoded with the same timestamp that is stored beside it, and expires_on
        // is that timestamp in seconds plus expiresIn; for example, expiresIn 3600 on a timestamp
        // of 1000 stores 4600.
        String timestamp = helper.getTimeStampString();
        // commit() writes synchronously, so the next read of the preferences already sees the
        // login.
        prefs().edit().putString("timestamp", timestamp)
                .putString("header", helper.getEncodedHeader("bearer A1b2C3d4E5f6G7h8", timestamp))
                .putString("expires_on", String.valueOf(Long.parseLong(timestamp) + expiresIn)).commit();
    }

    /** Fills in the login screen, sets Remember me, logs in and returns the screen it starts. */
    private Intent submit(LoginActivity login, String user, String password, boolean remember) {
        type(login, R.id.et_login_username, user);
        type(login, R.id.et_login_password, password);
        ((CheckBox) login.findViewById(R.id.chk_remember_me)).setChecked(remember);
        click(login, R.id.btn_login);
        // A one-element array lets the lambda keep the intent it found, because a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // The login answer arrives asynchronously, so the test waits until the login screen has
        // started something.
        waitUntil(() -> (next[0] = nextStarted(login)) != null);
        return next[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Besides opening home, the login must store an expiry about one day ahead: expires_on minus
     * the current epoch seconds must be within 60 of 86400.
     */
    @Test
    public void loginStoresTheLoginAndTheUserThenOpensHome() throws Exception {
        LoginActivity login = loginScreen();
        Intent home = submit(login, "alex.morgan", "Northwind#2024", true);

        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Alex Morgan", Session.getInstance().getUser().getFullName());
        long expiresIn = Long.parseLong(prefs().getString("expires_on", "0")) - System.currentTimeMillis() / 1000;
        // The 60-second tolerance absorbs the time between the server's reply and this read.
        assertTrue("token lifetime " + expiresIn, Math.abs(expiresIn - 86400) < 60);
        assertEquals(BooleanExtended.TRUE, helper.isUserLoggedIn(login));
        // company and user are stored, but never as plain text
        String stored = prefs().getAll().toString();
        assertFalse(stored, stored.contains("alex.morgan") || stored.contains("Northwind"));
        assertEquals("Northwind Logistics Ltd.", Encryption.getInstance().decrypt(login, prefs().getString("company", null)));
        assertEquals("alex.morgan", Encryption.getInstance().decrypt(login, prefs().getString("user", null)));
        // the home screen is to send the push token
        assertTrue(helper.isUpdateToken());
    }

    @Test
    public void rememberMeFillsInTheNameOnTheNextLoginScreenOnlyWhenTicked() {
        // Clearing Defaults after each login drops the stored token, so the next login screen
        // stays open instead of moving on to home, while the remembered name survives.
        submit(loginScreen(), "sara.lopez", "Harbour#2024", true);
        Defaults.sharedDefaults().clear(app());
        LoginActivity next = loginScreen();
        assertEquals("sara.lopez", text(next, R.id.et_login_username));
        assertTrue(((CheckBox) next.findViewById(R.id.chk_remember_me)).isChecked());

        submit(next, "sara.lopez", "Harbour#2024", false);
        Defaults.sharedDefaults().clear(app());
        LoginActivity last = loginScreen();
        // Logging in again with Remember me unticked clears the name saved by the earlier ticked
        // login.
        assertEquals("", text(last, R.id.et_login_username));
        assertFalse(((CheckBox) last.findViewById(R.id.chk_remember_me)).isChecked());
    }

    @Test
    public void loginAlertsForEmptyFieldsAndShowsTheServersMessageForAWrongPassword() {
        LoginActivity login = loginScreen();
        // A username of only spaces counts as empty, so the username alert appears.
        type(login, R.id.et_login_username, "   ");
        click(login, R.id.btn_login);
        assertEquals("Please enter Username!", alertText());
        type(login, R.id.et_login_username, "alex.morgan");
        click(login, R.id.btn_login);
        assertEquals("Please enter Password!", alertText());

        // A wrong password passes the local checks and reaches the server, whose refusal text is
        // shown as the alert.
        type(login, R.id.et_login_password, "Northwind#2023");
        click(login, R.id.btn_login);
        waitForAlert("The user name or password is incorrect.");
        assertNull(nextStarted(login));
        // NOT_FOUND rather than FALSE: a failed login leaves no stored record at all.
        assertEquals(BooleanExtended.NOT_FOUND, helper.isUserLoggedIn(login));
    }

    @Test
    public void loggedInUserGoesStraightToHomeWhichLoadsTheRecordAfterThePushToken() {
        submit(loginScreen(), "omar.haddad", "Maple#2024", false);
        Session.getInstance().setUser(null); // the app was restarted

        // With a valid stored login and no user in memory, the login screen goes straight to home
        // and asks it to load the employee details.
        Intent home = nextStarted(loginScreen());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("shouldLoadEmployeeDetails", false));
        MainActivity main = open(home);
        // Home loads the record only after sending the push token, so by the time the user is
        // back, the update-token flag is already false.
        waitUntil(() -> Session.getInstance().getUser() != null);
        assertFalse(helper.isUpdateToken());
        String available = Session.getInstance().getUser().getAccounts().get("HSA").getAvailableAmount();
        // The HSA line is built as "HSA - $", then the account's available-amount string, then "
        // Available".
        assertEquals("HSA - $" + available + " Available",
                ((TextView) main.findViewById(R.id.tv_main_hsa_available_amount)).getText().toString());
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() {
        LoginActivity login = loginScreen();
        click(login, R.id.btn_login_forgot_password);
        ForgotPasswordActivity forgot = open(nextStarted(login));
        click(forgot, R.id.btn_request_password);
        assertEquals("Please enter Username!", alertText());

        // An unknown name gets the server's not-found message, and a known one gets a masked
        // address; both are shown as alerts.
        type(forgot, R.id.et_forgot_password_username, "alex.morgan.old");
        click(forgot, R.id.btn_request_password);
        waitForAlert("We could not find an account with that user name.");
        type(forgot, R.id.et_forgot_password_username, "alex.morgan");
        click(forgot, R.id.btn_request_password);
        waitForAlert("Instructions to reset your password have been sent to a***@northwind.example.");
    }

    /** Logs in and opens Change Password from the home screen's More dialog. */
    private ChangePasswordActivity changePasswordScreen() {
        MainActivity main = logIn("alex.morgan", "Northwind#2024");
        // Waits until home has sent its push token, so that request has finished before the
        // password change starts.
        waitUntil(() -> !helper.isUpdateToken());
        click(main, R.id.btn_main_more);
        // The latest dialog is the More dialog that was just opened, so the button is taken from
        // it directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_more_change_password).performClick();
        return open(nextStarted(main));
    }

    @Test
    public void changePasswordAlertsForEmptyAndMismatchedFields() {
        ChangePasswordActivity screen = changePasswordScreen();
        // The fields are checked in the order current, new and confirm, followed by the match
        // check; each step fills one more field so that the next alert appears.
        click(screen, R.id.btn_change_password);
        assertEquals("Please enter Current Password", alertText());
        type(screen, R.id.et_current_password, "Northwind#2024");
        click(screen, R.id.btn_change_password);
        assertEquals("Please enter New Password", alertText());
        type(screen, R.id.et_new_password, "Northwind#2025");
        click(screen, R.id.btn_change_password);
        assertEquals("Please confirm New Password", alertText());
        type(screen, R.id.et_confirm_new_password, "Northwind#2026");
        click(screen, R.id.btn_change_password);
        assertEquals("'New Password' and 'Confirm New Password' do not match.", alertText());
    }

    @Test
    public void changedPasswordReplacesTheOldOneAtLogin() {
        ChangePasswordActivity screen = changePasswordScreen();
        type(screen, R.id.et_current_password, "Northwind#2024");
        type(screen, R.id.et_new_password, "Northwind#2025");
        type(screen, R.id.et_confirm_new_password, "Northwind#2025");
        click(screen, R.id.btn_change_password);
        waitForAlert("Your password has been changed successfully.");

        // Clearing Defaults drops the stored login, so the login screen stays open for a fresh
        // attempt.
        Defaults.sharedDefaults().clear(app());
        LoginActivity login = loginScreen();
        type(login, R.id.et_login_username, "alex.morgan");
        type(login, R.id.et_login_password, "Northwind#2024");
        click(login, R.id.btn_login);
        // The old password now fails at the server, and the same login screen then succeeds with
        // the new one.
        waitForAlert("The user name or password is incorrect.");
        assertEquals(MainActivity.class.getName(),
                submit(login, "alex.morgan", "Northwind#2025", false).getComponent().getClassName());
    }

    @Test
    public void headerRoundTripTheThreeLoginStatesAndTheSessionExpiredAlert() {
        // A header decodes only with the timestamp it was encoded with; one second later gives
        // null rather than a wrong token.
        String header = helper.getEncodedHeader("bearer A1b2C3d4E5f6G7h8", "1765945455");
        assertFalse(header.contains("A1b2C3d4"));
        assertEquals("bearer A1b2C3d4E5f6G7h8", helper.getDecodedHeader(header, "1765945455"));
        assertNull(helper.getDecodedHeader(header, "1765945456"));

        // Empty preferences give NOT_FOUND.
        assertEquals(BooleanExtended.NOT_FOUND, helper.isUserLoggedIn(app()));
        // A token with 21 minutes left reads as TRUE, but one with 20 minutes left already reads
        // as FALSE, so a stored login counts as expired before expires_on is reached.
        storeLogin(21 * 60);
        assertEquals(BooleanExtended.TRUE, helper.isUserLoggedIn(app()));
        // Overwriting only the timestamp means the header no longer decodes, and that reads as
        // NOT_FOUND rather than FALSE.
        prefs().edit().putString("timestamp", "1765945455").commit();
        assertEquals(BooleanExtended.NOT_FOUND, helper.isUserLoggedIn(app()));
        storeLogin(20 * 60);
        assertEquals(BooleanExtended.FALSE, helper.isUserLoggedIn(app()));
        // the login screen then says so and forgets the login
        LoginActivity login = loginScreen();
        // Opening the login screen on an expired login shows the expiry alert, starts no other
        // screen and removes the record, so the state falls back to NOT_FOUND.
        assertEquals("Sorry! Your session has expired. Please log in again!", alertText());
        assertNull(nextStarted(login));
        assertEquals(BooleanExtended.NOT_FOUND, helper.isUserLoggedIn(app()));
    }

    @Test
    public void encryptionRoundTripAndDefaultsClearKeepingUserCompanyAndVisits() throws Exception {
        Encryption encryption = Encryption.getInstance();
        String secret = encryption.encrypt(app(), "MobSquad Technologies Inc.");
        assertFalse(secret.contains("MobSquad"));
        assertEquals("MobSquad Technologies Inc.", encryption.decrypt(app(), secret));
        // Decrypting text that was never encrypted, or null, throws instead of passing the value
        // through.
        assertThrows(Exception.class, () -> encryption.decrypt(app(), "MobSquad Technologies Inc."));
        assertThrows(Exception.class, () -> encryption.decrypt(app(), null));

        storeLogin(3600);
        // A plain "u" is enough for the user value, because the check is only that clear leaves it
        // unchanged.
        prefs().edit().putString("user", "u").putString("company", secret).putInt("visits", 5).commit();
        // clear removes the login record but keeps user, company and visits, as the asserts below
        // show.
        Defaults.sharedDefaults().clear(app());
        assertEquals(BooleanExtended.NOT_FOUND, helper.isUserLoggedIn(app()));
        assertEquals("u", prefs().getString("user", null));
        assertEquals(secret, prefs().getString("company", null));
        assertEquals(5, prefs().getInt("visits", 0));
    }
}
