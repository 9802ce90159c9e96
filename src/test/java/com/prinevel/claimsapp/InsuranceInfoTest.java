/*
 * Drives the home screen under Robolectric to check that the information and form buttons in its
 * dialogs start the expected screens, and that the how-to-claim screen plays a bundled video.
 * inDialog finds a button among the dialogs still showing. tapInDialog clicks that button, drains
 * the main looper and returns the intent the home screen started. Each test then opens that intent
 * as an activity and inspects its WebView or VideoView, using the base class's helpers for login,
 * clicks and alerts.
 */
package com.prinevel.claimsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.prinevel.claimsapp.Forms.CriticalIllnessFormActivity;
import com.prinevel.claimsapp.Forms.DSAIFormActivity;
import com.prinevel.claimsapp.Helper.Defaults;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Insurance information pages and forms (job 14) and the how-to-claim video (job 15), reached
 * from the home screen's dialogs.
 */
public class InsuranceInfoTest extends AppTestBase {

    /** The button in the showing dialog that holds it. */
    private static View inDialog(int id) {
        // Robolectric keeps every dialog ever shown, dismissed ones included, so isShowing narrows
        // the search to live dialogs; the first live dialog that holds the id wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(id) != null)
                return dialog.findViewById(id);
        // Throwing AssertionError makes a missing button show up as a test failure here, instead
        // of as a NullPointerException later.
        throw new AssertionError("no dialog shows " + id);
    }

    /** Taps the dialog's (visible) button and returns what the home screen started. */
    private static Intent tapInDialog(Activity main, int id) {
        View button = inDialog(id);
        // Visibility is checked first because performClick still fires the listener of a GONE
        // view, so the test would otherwise pass on a button the user cannot see.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Running the posted main-looper work lets the click finish starting its screen before the
        // home screen is asked what it started.
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted(main);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_navigation_title)).getText().toString();
    }

    /**
     * The DSAI page is reached from the alert shown after login and the CI page from More. The CI
     * WebView's client is then given two URLs directly: a link to an application PDF is held back
     * with an alert, and any other link loads in place.
     */
    @Test
    public void infoPagesOpenFromTheAlertAndMoreAndKeepTheApplicationPdfOut() {
        // alex's company has CI products only, so the alert offers the DSAI page alone
        MainActivity main = logIn("alex.morgan", "Northwind#2024");
        assertEquals(View.GONE, inDialog(R.id.btn_eb_ci).getVisibility());
        WebViewActivity dsai = open(tapInDialog(main, R.id.btn_eb_dsai));
        // The expected URL is read from the shared Defaults, so the check follows that value
        // rather than a literal.
        assertEquals(Defaults.sharedDefaults().DSAIInfoUrl, shadowOf(dsai.webView).getLastLoadedUrl());
        assertEquals("Wait List (DSAI) Insurance Info", title(dsai));

        click(main, R.id.btn_main_more);
        WebViewActivity ci = open(tapInDialog(main, R.id.btn_more_info_ci));
        String ciUrl = Defaults.sharedDefaults().CIInfoUrl;
        assertEquals(ciUrl, shadowOf(ci.webView).getLastLoadedUrl());
        assertEquals("Critical Illness Insurance Info", title(ci));

        WebViewClient client = shadowOf(ci.webView).getWebViewClient();
        // Calling shouldOverrideUrlLoading directly acts as following a link inside the page; for
        // the PDF, the last loaded URL stays the info page and an alert points to the in-app form.
        client.shouldOverrideUrlLoading(ci.webView, "https://insurance-info.example/Critical-Illness-Application.pdf");
        assertEquals(ciUrl, shadowOf(ci.webView).getLastLoadedUrl());
        assertEquals("You can submit the Form through the app (Home Screen -> Exclusive Benefits)", alertText());
        // A non-PDF link is loaded into the same WebView, so the last loaded URL changes to it.
        client.shouldOverrideUrlLoading(ci.webView, "https://insurance-info.example/coverage");
        assertEquals("https://insurance-info.example/coverage", shadowOf(ci.webView).getLastLoadedUrl());
    }

    /**
     * The Exclusive Benefits button is clicked again before the second tap, so the dialog is shown
     * afresh; only the started component's class name is checked, and the form screens are never
     * opened.
     */
    @Test
    public void exclusiveBenefitsButtonOpensTheForms() {
        MainActivity main = logIn("omar.haddad", "Maple#2024");
        click(main, R.id.btn_main_exclusive_benefits);
        assertEquals(CriticalIllnessFormActivity.class.getName(), tapInDialog(main, R.id.btn_eb_ci).getComponent().getClassName());
        click(main, R.id.btn_main_exclusive_benefits);
        assertEquals(DSAIFormActivity.class.getName(), tapInDialog(main, R.id.btn_eb_dsai).getComponent().getClassName());
    }

    @Test
    public void howToClaimPlaysTheBundledVideo() throws Exception {
        // The activity is built without logging in, so this test shows that the More dialog and
        // the video work with no session.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btn_main_more);
        VideoPlayerActivity player = open(tapInDialog(main, R.id.btn_more_how_to_claim));

        // Ties the numeric resource id used below to the raw entry named how_to_claim, so the URI
        // check further down is about the right file.
        assertEquals("how_to_claim", player.getResources().getResourceEntryName(2131558400));
        try (InputStream video = player.getResources().openRawResource(2131558400)) {
            byte[] head = new byte[8];
            // In an ISO base media (MP4) file, bytes 0 to 3 hold the first box's size and bytes 4
            // to 7 its type, which is ftyp; reading 8 bytes and checking the second four shows
            // that a real video is bundled.
            assertEquals(8, video.read(head));
            assertEquals("ftyp", new String(head, 4, 4, StandardCharsets.US_ASCII));
        }
        ShadowVideoView shadow = shadowOf(player.videoHolder);
        // The view is given an android.resource URI made of the package name and the resource id,
        // which is the form VideoView accepts for a raw resource.
        assertEquals("android.resource://com.prinevel.claimsapp/2131558400", shadow.getVideoURIString());
        // START is the shadow's record that start() was called on the view after the URI was set.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertTrue(player.videoHolder.isShown());
    }
}
