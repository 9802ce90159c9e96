/*
 * Checks the survey that can follow a claim upload. submit puts one claim with a small JPEG
 * receipt into the shared entries, builds the summary screen directly and taps its top-right
 * button, then waits until the screen either finishes or sets its survey dialog. Each test logs in
 * first so the upload and the survey state belong to that user, then answers, closes or opts out,
 * and calls submit again to see whether the survey comes back.
 */
package com.prinevel.claimsapp.MakeAClaim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

import com.prinevel.claimsapp.AppTestBase;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Model.Claim;
import com.prinevel.claimsapp.Model.ClaimEntries;
import com.prinevel.claimsapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The survey after a submission (job 9): alex.morgan has an optional one pending, liam.chen a
 * mandatory one; each test uploads one entry from the summary screen.
 */
public class SurveyTest extends AppTestBase {

    /** Submits one claim from the summary screen and waits until it closes or shows the survey. */
    ClaimSummaryActivity submit() throws Exception {
        Claim claim = new Claim();
        claim.patientName = "Pat Doe";
        claim.date = "01 December, 2026";
        claim.typeOfExpense = "Dental Care";
        claim.typeOfExpenseKey = "DENT";
        claim.amount = "20";
        // The receipt is written into the directory Helper gives for claim storage.
        File receipt = new File(Helper.sharedHelper().getClaimsStorageDirectory(), "receipt.jpg");
        try (FileOutputStream out = new FileOutputStream(receipt)) {
            Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        claim.file = receipt.getPath();
        ClaimEntries.sharedEntries().claims.add(claim);
        ClaimSummaryActivity summary = Robolectric.buildActivity(ClaimSummaryActivity.class).setup().get();
        click(summary, R.id.btn_top_navigation_right);
        // Either outcome ends the wait: finishing means no survey was shown, and a dialog means
        // one was.
        waitUntil(() -> summary.isFinishing() || summary.dialog != null);
        return summary;
    }

    @Test
    public void answerReachesTheServerAndTheSurveyIsNotAskedAgain() throws Exception {
        logIn("alex.morgan", "Northwind#2024");
        ClaimSummaryActivity summary = submit();
        Dialog survey = summary.dialog;
        assertTrue(survey.isShowing());
        assertEquals(View.VISIBLE, survey.findViewById(R.id.chk_opt_out).getVisibility());
        // The upload has already completed when the survey shows: the list is empty and the
        // success flag is set.
        assertEquals(0, ClaimEntries.sharedEntries().claims.size());
        assertTrue(Helper.sharedHelper().claimSubmittedSuccessfully);

        survey.findViewById(R.id.btn_very_likely).performClick();
        waitForAlert("Thank you for participating in the survey");
        // The summary stays open behind the thank-you alert until that alert's OK is tapped.
        assertFalse(summary.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_ok).performClick();
        assertTrue(summary.isFinishing());
        assertFalse(survey.isShowing());
        // Answering ends the survey, so the next upload finishes with no dialog.
        assertNull(submit().dialog);
    }

    @Test
    public void closeKeepsTheOptionalSurveyAndOptOutEndsIt() throws Exception {
        logIn("alex.morgan", "Northwind#2024");
        ClaimSummaryActivity summary = submit();
        // Closing an optional survey finishes the screen, but the survey is asked again on the
        // next upload.
        summary.dialog.findViewById(R.id.btn_survey_close).performClick();
        assertTrue(summary.isFinishing());
        assertFalse(summary.dialog.isShowing());

        Dialog again = submit().dialog;
        assertNotNull(again);
        again.findViewById(R.id.chk_opt_out).performClick();
        again.findViewById(R.id.btn_survey_close).performClick();
        Thread.sleep(500); // the opt-out is sent without a callback
        // After the opt-out, the next upload shows no survey.
        assertNull(submit().dialog);
    }

    @Test
    public void mandatorySurveyHasNoOptOutAndComesBackAfterClose() throws Exception {
        logIn("liam.chen", "MobSquad#2024");
        ClaimSummaryActivity summary = submit();
        // The mandatory survey hides the opt-out box.
        assertEquals(View.GONE, summary.dialog.findViewById(R.id.chk_opt_out).getVisibility());
        summary.dialog.findViewById(R.id.btn_survey_close).performClick();
        assertTrue(summary.isFinishing());
        // Closing it without answering brings it back on the next upload.
        assertNotNull(submit().dialog);
    }
}
