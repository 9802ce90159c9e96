/*
 * Runs the claim flow through its real activities. entries logs in, picks a plan on
 * ClaimsHomeActivity and opens ClaimEntriesActivity. add fills in AddClaimActivity and feeds it a
 * receipt image as a camera or gallery result, after which the tests edit, delete, submit or
 * recreate the list. Claims live in the shared ClaimEntries list and are mirrored in preferences
 * under "claims", while Session holds the user, the accounts and the chosen plan; the tests read
 * both to check balances and what persists. The main and home fields keep the earlier screens so
 * that a test can resume them after submitting.
 */
package com.prinevel.claimsapp.MakeAClaim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.prinevel.claimsapp.AppTestBase;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Helper.Session;
import com.prinevel.claimsapp.MainActivity;
import com.prinevel.claimsapp.Model.Account;
import com.prinevel.claimsapp.Model.Claim;
import com.prinevel.claimsapp.Model.ClaimEntries;
import com.prinevel.claimsapp.Model.User;
import com.prinevel.claimsapp.Net.CCJSONArray;
import com.prinevel.claimsapp.Net.CCJSONObject;
import com.prinevel.claimsapp.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Making a claim (job 8): plan, entries with receipts from the camera and the gallery, edit,
 * delete, the limit, process death, terms, summary and upload; and the rules under them.
 */
public class MakeAClaimTest extends AppTestBase {

    /**
     * Set by entries; after an upload it is resumed by hand so it shows the success alert.
     */
    MainActivity main;
    ActivityController<ClaimsHomeActivity> home;

    @Before
    public void installCamera() {
        // Runs before each test because add always starts either the camera or the gallery.
        installCameraAndGallery();
    }

    /** Logs in, picks the plan on the claim screen and returns the entries screen that Continue opens. */
    ActivityController<ClaimEntriesActivity> entries(String user, String password, int plan) {
        main = logIn(user, password);
        // The HSA line shows $0.00 until the user record arrives, so waiting for it to change
        // ensures the accounts are loaded before a plan is chosen.
        waitUntil(() -> !text(main, R.id.tv_main_hsa_available_amount).equals("HSA - $0.00 Available"));
        click(main, R.id.btn_main_make_a_claim);
        home = Robolectric.buildActivity(ClaimsHomeActivity.class, nextStarted(main)).setup();
        ((Spinner) home.get().findViewById(R.id.spinner_home_account_type)).setSelection(plan);
        // The right-hand top button is Continue on this screen, Add on the entries list and Save
        // on the add screen.
        click(home.get(), R.id.btn_top_navigation_right);
        return Robolectric.buildActivity(ClaimEntriesActivity.class, nextStarted(home.get())).setup();
    }

    /** Add, the fields and a receipt (camera or gallery), then Save; returns the add screen. */
    AddClaimActivity add(ClaimEntriesActivity entries, String patient, String amount, boolean camera) throws Exception {
        // The test waits for the started intent rather than reading it once, because Add need not
        // start the screen within the click itself.
        click(entries, R.id.btn_top_navigation_right);
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted(entries)) != null);
        AddClaimActivity add = open(next[0]);
        type(add, R.id.et_add_claim_patient_name, patient);
        // The date is typed in the app's display form: day, full month name, then year.
        type(add, R.id.et_add_claim_date, "02 March, 2026");
        type(add, R.id.et_add_claim_amount, amount);
        click(add, camera ? R.id.btn_add_claim_take_photo : R.id.btn_add_claim_choose_picture);
        Intent request = nextStarted(add);
        if (camera) {
            // For the camera, the app names the output file in EXTRA_OUTPUT, so the test writes
            // the picture there and returns RESULT_OK with no data, as a camera app does.
            image(new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), patient);
            shadowOf(add).receiveResult(request, AddClaimActivity.RESULT_OK, null);
        } else {
            File picked = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"), patient);
            // For the gallery, the picked picture's URI comes back as the result's data.
            shadowOf(add).receiveResult(request, AddClaimActivity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        // Save: with valid fields the add screen finishes, and callers check for that.
        click(add, R.id.btn_top_navigation_right);
        return add;
    }

    /** Writes a receipt-like picture. */
    static File image(File file, String label) throws Exception {
        // A 300 by 400 bitmap filled with one colour and a line of text gives a non-empty,
        // decodable PNG.
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(250, 245, 225));
        Paint paint = new Paint();
        paint.setTextSize(28);
        new Canvas(bitmap).drawText("Receipt: " + label, 20, 60, paint);
        // Creates the parent directory, which may not exist yet for the camera's output path.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searches the window's decor view, so any view in the activity's window is found.
        return text(activity.getWindow().getDecorView(), id);
    }

    static ArrayList<Claim> claims() {
        return ClaimEntries.sharedEntries().claims;
    }

    static Account account(String plan) {
        return Session.getInstance().getUser().getAccounts().get(plan);
    }

    @Test
    public void twoClaimsWithReceiptsAreEditedSubmittedAndLowerTheBalance() throws Exception {
        ActivityController<ClaimEntriesActivity> list = entries("omar.haddad", "Maple#2024", 1);
        ClaimEntriesActivity entries = list.get();
        assertEquals("Wellness", Session.getInstance().getPlanType());
        // Balances are read before submitting so the expected amounts can be worked out:
        // submitting 40.25 plus 15.50 moves 55.75 from available to pending.
        double available = Double.parseDouble(account("Wellness").getAvailableAmount());
        double pending = Double.parseDouble(account("Wellness").getPendingAmount());
        String hsa = account("HSA").getAvailableAmount();

        assertTrue(add(entries, "Omar Haddad", "40.25", true).isFinishing());
        assertTrue(add(entries, "Lina Haddad", "10", false).isFinishing());
        // Pausing and resuming the list refreshes it, so both new entries appear.
        list.pause().resume();
        ListView rows = entries.findViewById(R.id.lv_claims);
        assertEquals(2, rows.getAdapter().getCount());
        for (Claim claim : claims())
            assertTrue(new File(claim.file).length() > 0);

        // Tapping row 1, the gallery claim, opens a menu whose item 0 is edit; item 1, used in the
        // next test, is delete.
        rows.performItemClick(null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AddClaimActivity edit = open(nextStarted(entries));
        assertEquals("Lina Haddad", text(edit, R.id.et_add_claim_patient_name));
        click(edit, R.id.et_add_claim_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 2 is March, matching the typed date; updateDate with 10 and 3
        // picks the 3rd of November, which is listed as 03/11.
        assertEquals(2, picker.getDatePicker().getMonth());
        picker.updateDate(2026, 10, 3);
        ok(picker);
        type(edit, R.id.et_add_claim_amount, "15.50");
        click(edit, R.id.btn_top_navigation_right);
        list.pause().resume();
        View row = rows.getAdapter().getView(1, null, rows);
        // Amounts are listed with two decimals and dates as day/month/year.
        assertEquals("$15.50", text(row, R.id.tv_lv_claim_price));
        assertEquals("03/11/2026", text(row, R.id.tv_lv_claim_date));
        // Editing replaced the entry rather than adding a third one.
        assertEquals(2, claims().size());

        click(entries, R.id.btn_submit_claim);
        TermsAndConditionsActivity terms = open(nextStarted(entries));
        terms.findViewById(R.id.chk_terms_1).performClick();
        terms.findViewById(R.id.chk_terms_2).performClick();
        // With only two of the three terms ticked, Continue shows an alert and starts nothing.
        click(terms, R.id.btn_terms_continue);
        assertEquals("Please accept all the terms to continue!", alertText());
        assertNull(nextStarted(terms));
        terms.findViewById(R.id.chk_terms_3).performClick();
        click(terms, R.id.btn_terms_continue);
        ClaimSummaryActivity summary = open(nextStarted(terms));
        // The total is 40.25 + 15.50 = 55.75, shown with a space after the dollar sign.
        assertEquals("$ 55.75", text(summary, R.id.tv_summary_total_claims));

        click(summary, R.id.btn_top_navigation_right);
        // The upload finishes the summary screen; a null dialog means no survey followed it for
        // this user.
        waitUntil(summary::isFinishing);
        assertNull(summary.dialog);
        // Balances are compared as the two-decimal strings the accounts hold, and String.format
        // uses the default locale.
        assertEquals(String.format("%.2f", available - 55.75), account("Wellness").getAvailableAmount());
        assertEquals(String.format("%.2f", pending + 55.75), account("Wellness").getPendingAmount());
        // Only the chosen plan changes; the HSA balance is untouched.
        assertEquals(hsa, account("HSA").getAvailableAmount());
        assertEquals(0, claims().size());
        // A successful upload empties both the in-memory list and its stored copy.
        assertNull(Helper.sharedHelper().getPreferences(summary).getString("claims", null));
        assertTrue(Helper.sharedHelper().claimSubmittedSuccessfully);

        home.pause().resume();
        // After a successful submission, resuming the plan screen makes it finish itself.
        assertTrue(home.get().isFinishing());
        // onResume is called on home directly, which shows the success alert and refreshes the
        // balance line.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals("Claims Submitted Successfully!", alertText());
        // The Wellness balance is shown under the label WSA.
        assertEquals("WSA - $" + account("Wellness").getAvailableAmount() + " Available",
                text(main, R.id.tv_main_wellness_available_amount));
    }

    @Test
    public void emptyAmountIsRefusedAndAddingStopsAtTheAvailableAmount() throws Exception {
        ClaimEntriesActivity entries = entries("omar.haddad", "Maple#2024", 1).get();
        String available = account("Wellness").getAvailableAmount();
        // An empty amount shows an alert and keeps the add screen open; the amount is then set to
        // the whole available balance, which is accepted.
        AddClaimActivity add = add(entries, "Omar Haddad", "", false);
        assertEquals("Please enter Amount!", alertText());
        assertFalse(add.isFinishing());
        type(add, R.id.et_add_claim_amount, available);
        click(add, R.id.btn_top_navigation_right);
        assertTrue(add.isFinishing());

        // With the total equal to the available amount, Add is refused with an alert and no screen
        // starts.
        click(entries, R.id.btn_top_navigation_right);
        assertTrue(alertText().startsWith("The Total Claim Amount for the ($" + available
                + ") is equal to Total Available Amount ($" + available + ")"));
        assertNull(nextStarted(entries));

        ListView rows = entries.findViewById(R.id.lv_claims);
        rows.performItemClick(null, 0, 0);
        // Item 1 of the row menu is delete, which is then confirmed with the positive button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, claims().size());
        assertNull(Helper.sharedHelper().getPreferences(entries).getString("claims", null));
        // With the list empty again, Add starts the add screen.
        click(entries, R.id.btn_top_navigation_right);
        assertEquals(AddClaimActivity.class.getName(), nextStarted(entries).getComponent().getClassName());
    }

    @Test
    public void entriesAndPlanSurviveProcessDeath() throws Exception {
        ActivityController<ClaimEntriesActivity> list = entries("omar.haddad", "Maple#2024", 1);
        add(list.get(), "Omar Haddad", "25", false);
        // The claim's toString is kept so the restored entry can be compared with it field for
        // field.
        String saved = claims().get(0).toString();
        Bundle state = new Bundle();
        // The full teardown includes saveInstanceState into a Bundle, as Android does before it
        // may kill a background process.
        list.pause().saveInstanceState(state).stop().destroy();

        // the process dies: memory is gone, preferences stay
        ClaimEntries.sharedEntries().claims = new ArrayList<>();
        // Setting a different plan shows that the recreated screen restores its own plan rather
        // than keeping Session's value.
        Session.getInstance().setPlanType("HSA");
        // setup(state) hands the bundle to onCreate, so the activity rebuilds from it and from the
        // stored claims.
        ClaimEntriesActivity again = Robolectric.buildActivity(ClaimEntriesActivity.class).setup(state).get();
        assertEquals("Wellness", Session.getInstance().getPlanType());
        assertEquals(1, ((ListView) again.findViewById(R.id.lv_claims)).getAdapter().getCount());
        assertEquals(saved, claims().get(0).toString());
    }

    @Test
    public void expenseTypesRecordParsingAndTotal() throws Exception {
        // Only the phsp and Ccw entries are kept, stored under HSA and Wellness; the RSP entry is
        // dropped, so the map has two entries.
        Helper.sharedHelper().setExpenseTypes(new CCJSONArray(new JSONArray("[{Key:'phsp',Value:[{Key:'DENT'}]},"
                + "{Key:'Ccw',Value:[{Key:'FITM'}]},{Key:'RSP',Value:[{Key:'X'}]}]")));
        assertEquals(2, Helper.sharedHelper().expenseTypes.size());
        assertEquals("DENT", Helper.sharedHelper().expenseTypes.get("HSA").getJSONObj(0).getString("Key"));
        assertEquals("FITM", Helper.sharedHelper().expenseTypes.get("Wellness").getJSONObj(0).getString("Key"));

        // HasPhspComponent false leaves HSA out of the plans, yet an HSA Account is still built
        // from the Hsa amounts.
        User user = new User(new CCJSONObject(new JSONObject("{FirstName:'Ann',LastName:'Lee',CurrentYearLimit:900,"
                + "Company:{HasPhspComponent:false,HasWellnessComponent:true},CurrentYearTotalHsaAvailableAmount:7.5,"
                + "CurrentYearTotalHsaClaimsAmount:3,CurrentYearHsaPendingAmount:45.6,CurrentYearTotalWellnessAvailableAmount:12}")));
        Account hsa = user.getAccounts().get("HSA");
        // Each amount is formatted to two decimals: 7.5 becomes 7.50, 3 becomes 3.00 and 12
        // becomes 12.00.
        assertEquals(Arrays.asList("7.50", "3.00", "45.60", "12.00"), Arrays.asList(hsa.getAvailableAmount(),
                hsa.getClaimsAmount(), hsa.getPendingAmount(), user.getAccounts().get("Wellness").getAvailableAmount()));
        assertEquals(Arrays.asList("Wellness"), user.getPlans());

        ClaimEntriesActivity entries = Robolectric.buildActivity(ClaimEntriesActivity.class).setup().get();
        // An empty claims list totals zero.
        assertEquals(0, entries.getTotalClaimAmount(), 0);
        for (String amount : new String[]{"12.50", "7.25"}) {
            Claim claim = new Claim();
            claim.amount = amount;
            claims().add(claim);
        }
        // The amount strings are parsed and summed, 12.50 + 7.25 = 19.75, and the tolerance covers
        // double rounding.
        assertEquals(19.75, entries.getTotalClaimAmount(), 1e-9);
    }
}
