/*
 * Drives the claim history screen from the home screen against the test server: filtering by plan
 * and date range, opening a past claim read-only, fetching its receipt, and paging. Each test logs
 * in through the login screen, opens the history screen from the intent the home screen started,
 * and waits on the activity's isLoading and moreDataToLoad fields rather than fixed delays.
 * Expected rows are built from today's date, so they hold on any day the suite runs. The last test
 * checks the Helper date conversions the screen relies on.
 */
package com.prinevel.claimsapp.ClaimsHistory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.prinevel.claimsapp.AppTestBase;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.MainActivity;
import com.prinevel.claimsapp.MakeAClaim.AddClaimActivity;
import com.prinevel.claimsapp.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Claim history (job 10) and a past claim's receipt (job 11), from the home screen's My Claims,
 * with the paging rule and the date formats they rest on.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClaimsHistoryTest extends AppTestBase {

    /**
     * Format of the from and to date fields; used both to check their defaults and to convert
     * picked dates.
     */
    private static final String PICKER = "dd MMMM, yyyy";

    /** Logs in, taps My Claims and waits for the first load of the history screen. */
    private ClaimsLogActivity openMyClaims(String user, String password) {
        MainActivity main = logIn(user, password);
        click(main, R.id.btn_main_my_claims);
        ClaimsLogActivity log = open(nextStarted(main));
        loaded(log);
        return log;
    }

    /** Waits until the list has asked for every page it will ask for. */
    private void loaded(ClaimsLogActivity log) {
        // Both flags are checked because a finished page can still leave more to load.
        waitUntil(() -> !log.isLoading && !log.moreDataToLoad);
    }

    private void refresh(ClaimsLogActivity log) {
        click(log, R.id.btn_claims_log_refresh);
        loaded(log);
    }

    /** The rows the list shows: "date | patient | type | amount". */
    private static List<String> rows(ClaimsLogActivity log) {
        // Idles first so a just-finished load has rebuilt the list before its children are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = log.findViewById(R.id.lv_claims_history);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children without a date view are skipped, so only claim rows are listed; only rows
            // currently laid out are read.
            if (row.findViewById(R.id.tv_lv_claim_date) != null)
                rows.add(text(row, R.id.tv_lv_claim_date) + " | " + text(row, R.id.tv_lv_claim_patient_name) + " | "
                        + text(row, R.id.tv_lv_claim_expense_type) + " | " + text(row, R.id.tv_lv_claim_price));
        }
        return rows;
    }

    private static String row(int daysAgo, String patient, String type, String amount) {
        return day(daysAgo) + " | " + patient + " | " + type + " | " + amount;
    }

    private static String day(int daysAgo) {
        // Same dd/MM/yyyy form the list shows, e.g. 5 days before 2024-03-10 gives 05/03/2024.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the date field and picks the date in its dialog. */
    private static void pickDate(ClaimsLogActivity log, int field, LocalDate date) {
        click(log, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so March (3) is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AddClaimActivity openRow(ClaimsLogActivity log, int position) {
        ListView list = log.findViewById(R.id.lv_claims_history);
        // Goes through the ListView so the screen's item click listener runs, as a tap would.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return open(nextStarted(log));
    }

    @Test
    public void myClaimsListsCompletedClaimsByPlanAndRangeAndOpensOneReadOnly() {
        ClaimsLogActivity log = openMyClaims("alex.morgan", "Northwind#2024");
        Spinner plans = log.findViewById(R.id.spinner_claim_log_plan_type);
        assertEquals(2, plans.getCount());
        // HSA is selected because AppTestBase puts that plan type in the session before each test.
        assertEquals("HSA", plans.getSelectedItem());
        DateTimeFormatter picker = DateTimeFormatter.ofPattern(PICKER);
        // The default range runs from the first of the month a year back to today, e.g. on
        // 2024-03-15 it is 01 March, 2023 to 15 March, 2024.
        assertEquals(LocalDate.now().minusYears(1).withDayOfMonth(1).format(picker), log.etFromDate.getText().toString());
        assertEquals(LocalDate.now().format(picker), log.etToDate.getText().toString());
        // the pending (75 days) and declined (200 days) claims and the one older than a year are left out
        assertEquals(Arrays.asList(row(5, "Alex Morgan", "Dental Care", "$120.00"), row(40, "Jamie Morgan", "Vision Care", "$250.00"),
                row(130, "Alex Morgan", "Physiotherapy", "$90.00"), row(320, "Riley Morgan", "Dental Care", "$310.50")), rows(log));

        plans.setSelection(1);
        // The refresh reloads the list with the newly selected plan.
        refresh(log);
        assertEquals(Arrays.asList(row(15, "Alex Morgan", "Fitness Membership", "$60.00"),
                row(180, "Jamie Morgan", "Nutrition Counselling", "$85.00"), row(350, "Alex Morgan", "Fitness Membership", "$60.00")), rows(log));

        // Of the second plan's claims, only the one 180 days old lies between 200 and 100 days
        // ago, so one row remains.
        pickDate(log, R.id.et_claim_log_from_date, LocalDate.now().minusDays(200));
        pickDate(log, R.id.et_claim_log_to_date, LocalDate.now().minusDays(100));
        refresh(log);
        assertEquals(Arrays.asList(row(180, "Jamie Morgan", "Nutrition Counselling", "$85.00")), rows(log));

        // The claim screen opens in view mode: fields disabled, no photo button, and a
        // view-receipt button instead.
        AddClaimActivity claim = openRow(log, 0);
        View screen = claim.getWindow().getDecorView();
        assertEquals("Claim", text(screen, R.id.tv_navigation_title));
        assertEquals("Jamie Morgan", text(screen, R.id.et_add_claim_patient_name));
        assertEquals(day(180), text(screen, R.id.et_add_claim_date));
        assertEquals("$85.00", text(screen, R.id.et_add_claim_amount));
        Spinner type = claim.findViewById(R.id.spinner_add_claim_expense_type);
        assertEquals("Nutrition Counselling", type.getSelectedItem());
        for (int id : new int[]{R.id.et_add_claim_patient_name, R.id.et_add_claim_date, R.id.et_add_claim_amount, R.id.spinner_add_claim_expense_type})
            assertFalse(claim.findViewById(id).isEnabled());
        assertEquals(View.GONE, claim.findViewById(R.id.btn_add_claim_take_photo).getVisibility());
        assertEquals(View.VISIBLE, claim.findViewById(R.id.btn_add_claim_view_receipt).getVisibility());
    }

    @Test
    public void viewReceiptShowsThatClaimsPdfOrTellsTheDownloadFailed() {
        // Row 1 of the default list is the claim 40 days old, so the receipt must be for that
        // claim.
        AddClaimActivity claim = openRow(openMyClaims("alex.morgan", "Northwind#2024"), 1);
        click(claim, R.id.btn_add_claim_view_receipt);
        Intent[] viewer = new Intent[1];
        waitUntil(() -> (viewer[0] = nextStarted(claim)) != null);
        byte[] document = viewer[0].getByteArrayExtra("documentData");
        // ISO-8859-1 maps each byte to one char, so the PDF's text can be searched without
        // decoding errors.
        String pdf = new String(document, StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("Claim number: 1002") && pdf.contains("Patient: Jamie Morgan"));
        PDFViewerActivity receipt = open(viewer[0]);
        assertEquals("Receipt", text(receipt.getWindow().getDecorView(), R.id.tv_navigation_title));
        // The viewer must show exactly the bytes it was handed in the intent.
        assertArrayEquals(document, ((PDFView) receipt.findViewById(R.id.pdf_viewer)).getDocument());

        // With the server down the same tap fails; the claim screen shows its own alert and no
        // viewer opens.
        server.stop();
        click(claim, R.id.btn_add_claim_view_receipt);
        waitForAlert("Unable to download the receipt!");
        assertNull(nextStarted(claim));
    }

    @Test
    public void pagesContinueAfterFullPagesAndStopAfterAShortOrEmptyOne() {
        // the default year holds 6 HSA claims, 4 of them completed: one short page of 100
        ClaimsLogActivity log = openMyClaims("alex.morgan", "Northwind#2024");
        assertEquals(4, log.claimsHistory.size());
        // skip grows by take for each page requested, so one page of 100 leaves it at 100.
        assertEquals(100, log.skip);
        // pages of 1: a page whose only claim is dropped still goes on; the 7th, empty, stops
        log.take = 1;
        click(log, R.id.btn_claims_log_refresh);
        // a tap on the loading row while a page is on its way opens nothing
        waitUntil(() -> log.isLoading);
        ListView list = log.findViewById(R.id.lv_claims_history);
        // Position equals the claim count, one past the last claim.
        list.performItemClick(null, log.claimsHistory.size(), 0);
        assertNull(nextStarted(log));
        loaded(log);
        assertEquals(4, rows(log).size());
        assertEquals(7, log.skip);
        // pages of 2: the second keeps 1 of 2 and still goes on to the claim at 320 days; the 4th, empty, stops
        log.take = 2;
        refresh(log);
        assertEquals(4, rows(log).size());
        assertEquals(8, log.skip);
        // a failed load asks once and stops; Refresh then loads again
        System.setProperty("claims.server.url", "http://127.0.0.1:1");
        int shown = ShadowDialog.getShownDialogs().size();
        refresh(log);
        // Exactly one new dialog: the failed page is not requested again on its own.
        assertEquals(1, ShadowDialog.getShownDialogs().size() - shown);
        // Restores the working server so the final refresh succeeds.
        System.setProperty("claims.server.url", server.url());
        refresh(log);
        assertEquals(4, rows(log).size());
    }

    @Test
    public void historyDatesConvertFromPickerToServerAndFromServerToRows() {
        Helper helper = Helper.sharedHelper();
        // Picker text to the server's query form: "05 March, 2024" becomes "2024-03-05".
        assertEquals("2024-03-05", helper.getDateStringFrom("05 March, 2024", PICKER, "yyyy-MM-dd"));
        String server = "yyyy-MM-dd'T'hh:mm:ss";
        // Server timestamps become list dates by dropping the time.
        assertEquals("05/03/2024", helper.getFormattedDateOnly("2024-03-05T10:30:00", server));
        // uploaded claims are dated at midnight; afternoon times stay on their day
        assertEquals("01/01/2024", helper.getFormattedDateOnly("2024-01-01T00:00:00", server));
        assertEquals("31/12/2023", helper.getFormattedDateOnly("2023-12-31T23:59:59", server));
        // Text that does not fit the pattern gives null instead of throwing.
        assertNull(helper.getFormattedDateOnly("05/03/2024", server));
    }
}
