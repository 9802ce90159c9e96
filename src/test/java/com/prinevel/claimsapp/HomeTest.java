/*
 * Logs in to the test server as several users and checks what the home screen and the screens it
 * opens show. home resets stored defaults, builds MainActivity from a login intent and waits until
 * the push-token flag clears, so each test begins after home's first server exchange. record
 * fetches the same employee record through UserService, so expected amounts come from the server's
 * data and not from constants in the test. shownSince reads the shared list of shown dialogs from
 * a starting count on, which lets one test log in several times and look only at the newest
 * dialogs. The "visits" preference is preset wherever a test depends on the referral schedule.
 */
package com.prinevel.claimsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinevel.claimsapp.Helper.BooleanExtended;
import com.prinevel.claimsapp.Helper.Defaults;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Net.CCJSONArray;
import com.prinevel.claimsapp.Net.CCJSONObject;
import com.prinevel.claimsapp.Net.UserService;
import com.prinevel.claimsapp.Net.WebHelperResponseInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The home screen (job 4), account summary (job 5), benefits wallet (job 6) and refer a friend
 * (job 17), each reached by logging in to the stand-in server as one of its users.
 */
public class HomeTest extends AppTestBase {

    private static SharedPreferences prefs() {
        return Helper.sharedHelper().getPreferences(RuntimeEnvironment.getApplication());
    }

    /** Logs in, keeping the home screen's controller; returns once home has sent the push token. */
    private ActivityController<MainActivity> home(String user, String password) {
        // Clearing the stored defaults first lets each call log in fresh, even several times in
        // one test.
        Defaults.sharedDefaults().clear(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, logInIntent(user, password)).setup();
        // Polls until the push-token flag clears, so home's first server exchange has finished.
        waitUntil(() -> !Helper.sharedHelper().isUpdateToken());
        return home;
    }

    /** The server's employee record for the stored login, read through the app's Net layer. */
    private CCJSONObject record(Activity activity) {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals; the callback fills it and waitUntil polls for it.
        CCJSONObject[] record = new CCJSONObject[1];
        UserService.sharedHelper.getEmployeeRecord(prefs(), activity, new WebHelperResponseInterface() {
            public void requestDidFinish(CCJSONObject response, CCJSONArray responseArray) {
                // The record is the "jsonResponse" object inside the server's reply.
                record[0] = response.getJSONObject("jsonResponse");
            }

            public void requestDidFail() {
            }
        });
        waitUntil(() -> record[0] != null);
        return record[0];
    }

    private static String money(CCJSONObject record, String key) {
        // Formats like the screens, with two decimals and no grouping: 1500.0 becomes "$1500.00".
        return String.format("$%.2f", record.getDouble(key));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The first dialog shown since the given count that holds the given view, or null. */
    private static Dialog shownSince(int count, int viewId) {
        // The shown-dialog list keeps growing through the test; subList(count, size) skips dialogs
        // from earlier logins, and passing 0 searches all of them.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(count, dialogs.size()))
            if (dialog.findViewById(viewId) != null)
                return dialog;
        return null;
    }

    /** Which home sections show, and the top bar that the custom view chose by company. */
    private static void assertBranding(MainActivity main, boolean partner, int topBar) {
        // Partner logins hide both custom-care sections and show the partner section; other logins
        // show the reverse.
        assertEquals(partner ? View.GONE : View.VISIBLE, main.findViewById(R.id.ll_custom_care_only).getVisibility());
        assertEquals(partner ? View.GONE : View.VISIBLE, main.findViewById(R.id.ll_custom_care_only_1).getVisibility());
        assertEquals(partner ? View.VISIBLE : View.GONE, main.findViewById(R.id.ll_beni_plus_only).getVisibility());
        // The top bar is the parent of the navigation title.
        assertEquals(topBar, background((View) main.findViewById(R.id.tv_navigation_title).getParent()));
    }

    private static int background(View view) {
        // getCreatedFromResId returns the drawable resource the background was made from, so it
        // can be compared with R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void homeShowsTheAvailableAmountsAndTheDefaultBranding() {
        MainActivity main = home("alex.morgan", "Northwind#2024").get();
        CCJSONObject record = record(main);
        // Each label wraps the record's amount in its prefix and the word Available.
        assertEquals("HSA - " + money(record, "CurrentYearTotalHsaAvailableAmount") + " Available",
                text(main, R.id.tv_main_hsa_available_amount));
        assertEquals("WSA - " + money(record, "CurrentYearTotalWellnessAvailableAmount") + " Available",
                text(main, R.id.tv_main_wellness_available_amount));
        assertBranding(main, false, R.drawable.topbar);
    }

    @Test
    public void partnerCompaniesGetTheirOwnHomeAndNeitherPrompt() {
        // Visits at 3 makes the referral dialog appear for a regular company, as the referral test
        // shows, so its absence here is down to the partner login.
        prefs().edit().putInt("visits", 3).commit();
        assertBranding(home("priya.shah", "BeniPlus#2024").get(), true, R.drawable.topbar);
        MainActivity mobsquad = home("liam.chen", "MobSquad#2024").get();
        assertBranding(mobsquad, true, R.drawable.topbar_mobsquad);
        // The partner's background is set on the first child of the content view.
        assertEquals(R.drawable.background_mobsquad,
                background(((ViewGroup) mobsquad.findViewById(android.R.id.content)).getChildAt(0)));
        assertNull(shownSince(0, R.id.btn_eb_close));
        assertNull(shownSince(0, R.id.btn_refer_friend_cancel));
    }

    @Test
    public void makeAClaimAndTheInsuranceAlertFollowTheCompanysProducts() {
        MainActivity alex = home("alex.morgan", "Northwind#2024").get();
        assertTrue(alex.findViewById(R.id.btn_main_make_a_claim).isEnabled());
        // The first login's offer dialog shows the DSAI button and hides the CI one; the second
        // login's shows the reverse and has Make a Claim disabled.
        Dialog offer = shownSince(0, R.id.btn_eb_close);
        assertEquals(View.GONE, offer.findViewById(R.id.btn_eb_ci).getVisibility());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.btn_eb_dsai).getVisibility());

        // Counting the dialogs before the next login restricts the search to those it opens.
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity sara = home("sara.lopez", "Harbour#2024").get();
        assertFalse(sara.findViewById(R.id.btn_main_make_a_claim).isEnabled());
        offer = shownSince(shown, R.id.btn_eb_close);
        assertEquals(View.VISIBLE, offer.findViewById(R.id.btn_eb_ci).getVisibility());
        assertEquals(View.GONE, offer.findViewById(R.id.btn_eb_dsai).getVisibility());

        shown = ShadowDialog.getShownDialogs().size();
        home("omar.haddad", "Maple#2024");
        // A third company gets no insurance offer at all.
        assertNull(shownSince(shown, R.id.btn_eb_close));
    }

    @Test
    public void returningHomeShowsTheSubmittedClaimsAlertOnceAndKeepsAFailedPushTokenPending() {
        // home() returns only once the server's answer has cleared the push token flag set at login
        ActivityController<MainActivity> home = home("alex.morgan", "Northwind#2024");
        // Both flags are set before the server is stopped, so resuming home meets a pending alert
        // and a push token it cannot send.
        Helper.sharedHelper().claimSubmittedSuccessfully = true;
        Helper.sharedHelper().setUpdateToken(true);
        server.stop();
        home.pause().resume();
        assertEquals("Claims Submitted Successfully!", alertText());
        // The success alert clears its flag, so it shows only once.
        assertFalse(Helper.sharedHelper().claimSubmittedSuccessfully);
        waitForAlert("Unable to reach the server");
        // The failed send leaves the token flag set, so a later resume tries again.
        assertTrue(Helper.sharedHelper().isUpdateToken());
    }

    @Test
    public void logoutAsksFirstThenEndsTheLoginAndCountsTheVisit() {
        MainActivity main = home("alex.morgan", "Northwind#2024").get();
        click(main, R.id.btn_top_navigation_right);
        assertEquals("Are you sure you want to Log out?", alertText());
        // No keeps the user logged in and home open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_no).performClick();
        assertFalse(main.isFinishing());
        assertEquals(BooleanExtended.TRUE, Helper.sharedHelper().isUserLoggedIn(main));

        int visits = prefs().getInt("visits", 0); // also counted at each app start
        click(main, R.id.btn_top_navigation_right);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_yes).performClick();
        assertTrue(main.isFinishing());
        assertEquals(BooleanExtended.NOT_FOUND, Helper.sharedHelper().isUserLoggedIn(main));
        assertEquals(visits + 1, prefs().getInt("visits", 0));
        // After logout, a fresh login screen starts no other activity.
        assertNull(nextStarted(Robolectric.buildActivity(LoginActivity.class).setup().get()));
    }

    @Test
    public void accountSummaryShowsBothAccountsFromTheRecord() {
        MainActivity main = home("alex.morgan", "Northwind#2024").get();
        click(main, R.id.btn_main_available);
        Activity summary = open(nextStarted(main));
        CCJSONObject record = record(main);
        int[] views = {R.id.tv_account_summary_hsa_available_amount, R.id.tv_account_summary_hsa_claimed_amount,
                R.id.tv_account_summary_hsa_pending_amount, R.id.tv_account_summary_wellness_available_amount,
                R.id.tv_account_summary_wellness_claimed_amount, R.id.tv_account_summary_wellness_pending_amount};
        String[] keys = {"CurrentYearTotalHsaAvailableAmount", "CurrentYearTotalHsaClaimsAmount", "CurrentYearHsaPendingAmount",
                "CurrentYearTotalWellnessAvailableAmount", "CurrentYearTotalWellnessClaimsAmount", "CurrentYearWellnessPendingAmount"};
        // Each summary field shows its record key's amount in the money format; the key is the
        // failure message.
        for (int i = 0; i < views.length; i++)
            assertEquals(keys[i], money(record, keys[i]), text(summary, views[i]));
    }

    @Test
    public void benefitsWalletShowsTheYearLimitAndTheThreeWallets() {
        MainActivity main = home("alex.morgan", "Northwind#2024").get();
        click(main, R.id.btn_main_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_more_benefits_wallet).performClick();
        Activity wallet = open(nextStarted(main));
        // The wallet amounts are fixed values from the server's data for this login.
        assertEquals("$2500.00", text(wallet, R.id.tv_wallet_current_year_limit));
        assertEquals("$1500.00", text(wallet, R.id.tv_wallet_hsa_amount));
        assertEquals("$1000.00", text(wallet, R.id.tv_wallet_wellness_amount));
        assertEquals("$750.00", text(wallet, R.id.tv_wallet_rsp_amount));
    }

    @Test
    public void referAFriendShowsOnTheVisitScheduleWithTheBoldAmountAndOpensTheReferralPage() {
        // With visits preset to 3, the referral dialog shows at this login.
        prefs().edit().putInt("visits", 3).commit();
        MainActivity main = home("alex.morgan", "Northwind#2024").get();
        Dialog refer = shownSince(0, R.id.btn_refer_friend_cancel);
        Spanned text = (Spanned) ((TextView) refer.findViewById(R.id.tv_refer_text)).getText();
        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        // Exactly one bold span, covering exactly "$100.00".
        assertEquals(1, spans.length);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        assertEquals("$100.00", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        refer.findViewById(R.id.btn_refer_friend_to_prinevel).performClick();
        Intent page = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://referrals.example/referral_landing/ClientConnect+Referral+Program/1", page.getDataString());
        // Following the referral link also closes the dialog.
        assertFalse(refer.isShowing());

        // Preset to 4 the dialog stays away, while 12 shows it again.
        for (int visits : new int[]{4, 12}) {
            prefs().edit().putInt("visits", visits).commit();
            int shown = ShadowDialog.getShownDialogs().size();
            home("alex.morgan", "Northwind#2024");
            assertEquals("visits " + visits, visits == 12, shownSince(shown, R.id.btn_refer_friend_cancel) != null);
        }
    }
}
