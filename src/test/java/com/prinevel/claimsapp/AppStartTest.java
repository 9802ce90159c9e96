/*
 * Launches the app through the activity that the manifest marks as MAIN and LAUNCHER, as a phone's
 * launcher would, and checks what the splash screen does when the version check rejects the app or
 * the server is down. launcherActivity reads the manifest with the JDK's DOM parser, so the test
 * follows whichever class the manifest names. screenshot renders the current window, with any
 * dialog on top, to a PNG under target/screenshots.
 */
package com.prinevel.claimsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The app's start (job 1): the launcher activity from the manifest, built with the stand-in server
 * running. Also the README's start command, which writes target/screenshots/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest extends AppTestBase {

    /** The activity whose intent filter is MAIN/LAUNCHER in src/main/AndroidManifest.xml. */
    static String launcherActivity() throws Exception {
        Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
        NodeList activities = manifest.getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Element activity = (Element) activities.item(i);
            NodeList actions = activity.getElementsByTagName("action");
            NodeList categories = activity.getElementsByTagName("category");
            // Only the first action and first category of each activity are compared, so an
            // activity listing MAIN second is not found.
            if (actions.getLength() > 0 && categories.getLength() > 0
                    && ((Element) actions.item(0)).getAttribute("android:name").equals(Intent.ACTION_MAIN)
                    && ((Element) categories.item(0)).getAttribute("android:name").equals(Intent.CATEGORY_LAUNCHER)) {
                String name = activity.getAttribute("android:name");
                // A name starting with a dot is relative to the manifest's package, e.g.
                // ".SplashActivity" becomes the package followed by ".SplashActivity".
                return name.startsWith(".") ? manifest.getAttribute("package") + name : name;
            }
        }
        // No match fails the test instead of launching some other screen.
        throw new AssertionError("no launcher activity");
    }

    @Test
    public void launcherShowsExpiredVersionAlertAndOffersTheStore() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.prinevel.claimsapp", launcherActivity());
        // open builds the class the intent names, so the screen under test is whatever the
        // manifest picked.
        Activity splash = open(launch);

        // waitForAlert keeps idling the main looper until the answer from the worker thread has
        // been posted and the alert is showing.
        String message = waitForAlert("expired version");
        assertTrue(message.startsWith("Sorry! You are using an expired version"));
        // the 4 s timer runs out, yet the check keeps the user on the splash screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // null means no activity was started, so the user stays on the splash screen.
        assertEquals(null, nextStarted(splash));
        screenshot(splash, "start.png");

        // Tapping the alert's OK is what starts the store intent checked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_ok).performClick();
        Intent store = nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().endsWith("id=com.prinevel.claimsapp"));
    }

    @Test
    public void unreachableServerOffersRetry() {
        // Stopping the server before the splash screen is built makes its first request fail to
        // connect.
        server.stop();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(waitForAlert("check your internet connection").startsWith("Sorry! An error"));
        Dialog retry = ShadowDialog.getLatestDialog();
        // The failure alert's button reads Retry, and no other screen is started while it shows.
        assertEquals("Retry", ((android.widget.Button) retry.findViewById(R.id.btn_alert_ok)).getText().toString());
        assertEquals(null, nextStarted(splash));
    }

    static void screenshot(Activity activity, String name) throws Exception {
        // Idles first so pending layout and posted work are done before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View root = ShadowDialog.getLatestDialog() != null
                ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
        // Sized to the chosen root; the activity is drawn first and the dialog over it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory the tests run in.
        File out = new File("target/screenshots/" + name);
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        assertNotNull(out);
    }
}
