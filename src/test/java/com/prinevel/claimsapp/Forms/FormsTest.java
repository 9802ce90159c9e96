/*
 * Drives the two benefit forms end to end under Robolectric. Fields are typed, and dependents are
 * added, edited and deleted through their dialogs. Signatures are drawn on the real signature pad,
 * and cheque photos are written to the file the form's camera intent names. The form is then
 * submitted and the e-mail intent it produces is inspected. The static helpers need a fixed order:
 * click a button, catch the intent with nextStarted, do the other activity's part, then feed the
 * answer back with receiveResult. Dependents outlive one activity, which the tests check by
 * building a second form. The last two tests call the date check and the bitmap loader directly.
 */
package com.prinevel.claimsapp.Forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinevel.claimsapp.AppTestBase;
import com.prinevel.claimsapp.Helper.BitmapLoader;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The Critical Illness and DSAI forms (jobs 12, 13), the signature pad, and the DOB and photo
 * rules they rest on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FormsTest extends AppTestBase {

    /**
     * Ids of the CI text fields, in the order fillCI gives its values; fill pairs ids[i] with
     * values[i], so reordering one array without the other puts values in the wrong fields.
     */
    static final int[] CI = {R.id.et_forms_ci_employerName, R.id.et_forms_ci_employeeName, R.id.et_forms_ci_employeeDOB,
            R.id.et_forms_ci_employeeAddress, R.id.et_forms_ci_employeeCity, R.id.et_forms_ci_employeeProvince,
            R.id.et_forms_ci_employeePostalCode, R.id.et_forms_ci_employeeMonthlyPremium, R.id.et_forms_ci_branchNo,
            R.id.et_forms_ci_Institution, R.id.et_forms_ci_AccountNo, R.id.et_forms_ci_BankRecordName};
    /**
     * Ten DSAI field ids, matched one for one by the ten values the DSAI test passes to fill.
     */
    static final int[] DSAI = {R.id.et_forms_dsai_employerName, R.id.et_forms_dsai_employeeName, R.id.et_forms_dsai_employeeDOB,
            R.id.et_forms_dsai_Address, R.id.et_forms_dsai_province, R.id.et_forms_dsai_postalCode, R.id.et_forms_dsai_branchNo,
            R.id.et_forms_dsai_Institution, R.id.et_forms_dsai_AccountNo, R.id.et_forms_dsai_BankRecordName};

    /**
     * Runs before every test.
     */
    @Before
    public void installCamera() {
        installCameraAndGallery();
        // each test has its own external storage; the file provider keeps the first one's root
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Covers the whole CI path: two dependents, an edit, a delete, the count label, a rebuilt
     * form, two signatures, a cheque photo and the mailed result.
     */
    @Test
    public void criticalIllnessFormKeepsDependentsAndMailsSignaturesAndCheque() throws IOException {
        CriticalIllnessFormActivity form = Robolectric.buildActivity(CriticalIllnessFormActivity.class).setup().get();
        fillCI(form);
        ListView list = form.findViewById(R.id.lv_forms_ci_dependents);
        click(form, R.id.btn_forms_ci_add_dependent);
        // Ben is saved with no segments ticked, and the expected row shows these defaults as Male
        // and Non-smoker.
        dependent("Ben", "01/02/2010");
        click(form, R.id.btn_forms_ci_add_dependent);
        dependent("Cara", "03/04/2012", R.id.sc_forms_dependents_gender_option2, R.id.sc_forms_dependents_smokingStatus_option1);
        // Option 0 on row 0 reopens the dialog for that dependent, so saving Benjamin replaces Ben
        // instead of adding a third row; option 1 on row 1 asks before deleting Cara, and yes
        // confirms it.
        pick(list, 0, 0);
        dependent("Benjamin", "01/02/2010");
        pick(list, 1, 1);
        yes();
        assertEquals(Arrays.asList("Benjamin , 01/02/2010 , Male , Non-smoker"), rows(list));
        // The children count follows the list after the delete, so it is 1, not 2.
        assertEquals("1", ((TextView) form.findViewById(R.id.tv_forms_ci_childrenCount)).getText().toString());
        // a form built again while the dependents are kept lists them
        CriticalIllnessFormActivity again = Robolectric.buildActivity(CriticalIllnessFormActivity.class).setup().get();
        assertEquals(rows(list), rows(again.findViewById(R.id.lv_forms_ci_dependents)));
        assertEquals("1", ((TextView) again.findViewById(R.id.tv_forms_ci_childrenCount)).getText().toString());

        sign(form, R.id.btn_forms_ci_authorization_signature, "Authorization_Signature.jpg");
        sign(form, R.id.btn_forms_ci_bank_signature, "Bank_Signature.jpg");
        // A 2000 x 2500 photo is filed as Void_Cheque.jpg in the app's storage directory, and the
        // preview is expected at 1000 pixels wide, half the photo's width.
        File cheque = photo(form, R.id.btn_forms_ci_voidCheque, 2000, 2500);
        assertEquals(new File(Helper.sharedHelper().getStorageDirectory(), "Void_Cheque.jpg"), cheque);
        Bitmap shown = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.iv_forms_ci_voidCheque)).getDrawable()).getBitmap();
        assertEquals(1000, shown.getWidth());
        // The authorization box is ticked before submitting.
        form.findViewById(R.id.cb_forms_ci_authorization).performClick();

        Intent mail = mail(form);
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // Dependents are numbered from 1 in the body, and the deleted Cara must not appear at all.
        assertTrue(body, body.contains("1. Benjamin , 01/02/2010 , Male , Non-smoker") && !body.contains("Cara"));
        // Splitting on the timestamp pattern gives one more piece than there are matches, so the
        // result is 2: one timestamp per signature.
        assertEquals(2, body.split("Signature Timestamp: \\d\\d/\\d\\d/\\d{4} ").length - 1);
        // Attachments arrive in this order: the two signatures, then the cheque.
        assertEquals(Arrays.asList("Authorization_Signature.jpg", "Bank_Signature.jpg", "Void_Cheque.jpg"), attachments(mail));
    }

    @Test
    public void criticalIllnessRefusesShortBranchAndImpossibleDatesAndStartsNothing() {
        CriticalIllnessFormActivity form = Robolectric.buildActivity(CriticalIllnessFormActivity.class).setup().get();
        fillCI(form);
        // A three-digit branch is refused by a toast before the date is checked; once the branch
        // has five digits, month 13 in the DOB is refused by an alert.
        type(form, R.id.et_forms_ci_branchNo, "123");
        click(form, R.id.btn_top_navigation_right);
        assertEquals("Branch No should be 5 digits!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_forms_ci_branchNo, "12345");
        type(form, R.id.et_forms_ci_employeeDOB, "31/13/1980");
        click(form, R.id.btn_top_navigation_right);
        assertEquals("Invalid Date! Please enter a correct month.", alertText());
        // Neither refusal starts another activity.
        assertNull(nextStarted(form));

        // The dependent dialog runs the same month check, stays open after refusing, and adds no
        // row.
        click(form, R.id.btn_forms_ci_add_dependent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dependent("Ben", "31/13/2010");
        assertEquals("Invalid Date! Please enter a correct month.", alertText());
        assertTrue(dialog.isShowing());
        assertEquals(0, ((ListView) form.findViewById(R.id.lv_forms_ci_dependents)).getCount());
    }

    @Test
    public void dsaiFormAsksForMonthlyPaymentAndMailsTheChosenOnes() throws IOException {
        DSAIFormActivity form = Robolectric.buildActivity(DSAIFormActivity.class).setup().get();
        fill(form, DSAI, "Harbour", "Sara Lopez", "02/03/1985", "5 Bay Rd, Halifax", "NS", "B3H 1A1", "45678", "003", "112233", "Sara Lopez");
        ListView list = form.findViewById(R.id.lv_forms_dsai_dependents);
        click(form, R.id.btn_forms_dsai_add_dependent);
        dependent("Dan", "05/06/2015");
        click(form, R.id.btn_forms_dsai_add_dependent);
        dependent("Eve", "07/08/2017", R.id.sc_forms_dependents_gender_option2);
        // Option 1 on row 0 deletes Dan, leaving only Eve, whose ticked option2 shows as Female.
        pick(list, 0, 1);
        yes();
        assertEquals(Arrays.asList("Eve , 07/08/2017 , Female , Non-smoker"), rows(list));
        // A freshly built DSAI form lists the same dependents.
        assertEquals(rows(list), rows(Robolectric.buildActivity(DSAIFormActivity.class).setup().get().findViewById(R.id.lv_forms_dsai_dependents)));
        sign(form, R.id.btn_forms_dsai_bank_signature, "Bank_Signature.jpg");
        photo(form, R.id.btn_forms_dsai_voidCheque, 100, 120);

        // Submitting with no monthly payment box ticked stops at a toast and starts nothing.
        click(form, R.id.btn_top_navigation_right);
        assertEquals("Please select a Monthly Payment!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(form));
        form.findViewById(R.id.cb_forms_dsai_employee).performClick();
        form.findViewById(R.id.cb_forms_dsai_children).performClick();

        Intent mail = mail(form);
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // Each ticked box adds its own line at $20.00/month, and the unticked Spouse line is
        // absent.
        assertTrue(body, body.contains("Employee ($20.00/month)\nChildren ($20.00/month)") && !body.contains("Spouse ("));
        assertTrue(body, body.contains("1. Eve , 07/08/2017 , Female , Non-smoker") && !body.contains("Dan"));
        // (?s) lets .* cross the body's newlines, so the pattern may match anywhere in it.
        assertTrue(body, body.matches("(?s).*Signature Timestamp: \\d\\d/\\d\\d/\\d{4} .*"));
        assertEquals(Arrays.asList("Bank_Signature.jpg", "Void_Cheque.jpg"), attachments(mail));
    }

    @Test
    public void aFormRebuiltWhileTheCameraIsOpenFilesThePhotoAsTheCheque() {
        // Both form types are run through the same steps, and the type name in the failure message
        // shows which one failed.
        for (Class<? extends Activity> type : Arrays.asList(CriticalIllnessFormActivity.class, DSAIFormActivity.class)) {
            ActivityController<? extends Activity> form = Robolectric.buildActivity(type).setup();
            boolean ci = type == CriticalIllnessFormActivity.class;
            click(form.get(), ci ? R.id.btn_forms_ci_voidCheque : R.id.btn_forms_dsai_voidCheque);
            Intent camera = nextStarted(form.get());
            // The photo is written to the EXTRA_OUTPUT path before the rebuild, as a camera app
            // would do it.
            image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 100, 120);
            // recreate replaces the activity, and the result carries no data, so the rebuilt form
            // must still know where its photo went; a 100-pixel-wide photo is expected to show at
            // full width.
            form.recreate();
            shadowOf(form.get()).receiveResult(camera, Activity.RESULT_OK, null);
            ImageView cheque = form.get().findViewById(ci ? R.id.iv_forms_ci_voidCheque : R.id.iv_forms_dsai_voidCheque);
            assertEquals(type.getName(), 100, ((BitmapDrawable) cheque.getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void signaturePadClearStartsAgainAndCancelReturnsNoResult() {
        SignatureActivity pad = open(new Intent(RuntimeEnvironment.getApplication(), SignatureActivity.class).putExtra("imageFileName", "x.jpg"));
        // A stroke followed by clear must leave the pad refusing to save, as if nothing had been
        // drawn.
        stroke(pad);
        click(pad, R.id.btn_signature_clear);
        click(pad, R.id.btn_top_navigation_right);
        assertEquals("Please sign before saving", alertText());
        assertFalse(pad.isFinishing());
        // The left button cancels: the pad finishes without RESULT_OK.
        click(pad, R.id.btn_top_navigation_left);
        assertTrue(pad.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
    }

    @Test
    public void validateDobChecksEachPartsRangeAndThePartCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bounds are taken from the clock, so the cases move with the current year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertTrue(Helper.sharedHelper().validateDOB(activity, "31/12/" + year));
        // A date 199 years back is accepted; 200 years back and next year are both refused below.
        assertTrue(Helper.sharedHelper().validateDOB(activity, "1/1/" + (year - 199)));
        String[][] refused = {{"0/5/1980", "correct day"}, {"32/5/1980", "correct day"}, {"5/0/1980", "correct month"},
                {"5/13/1980", "correct month"}, {"5/5/" + (year + 1), "correct year"}, {"5/5/" + (year - 200), "correct year"},
                {"5/1980", "NOT present"}, {"5/5/1980/1", "Extra Date components"}};
        for (String[] c : refused) {
            assertFalse(c[0], Helper.sharedHelper().validateDOB(activity, c[0]));
            // Each refusal also shows an alert that names the failing part.
            assertTrue(c[0], alertText().contains(c[1]));
        }
    }

    @Test
    public void bitmapLoaderHalvesALargePhotoWhileBothSidesStayAtLeastTheAskedSize() {
        // Each row is photo width, photo height, asked width, asked height, expected width.
        // 800x1000 asked 200x250 halves twice to 200; asked 300 wide it halves once to 400, since
        // 200 < 300; 800x200 keeps 800 because its height is already below 250; 100x100 is never
        // enlarged.
        int[][] cases = {{800, 1000, 200, 250, 200}, {800, 1000, 300, 250, 400}, {800, 200, 200, 250, 800}, {100, 100, 200, 250, 100}};
        for (int[] c : cases) {
            // The same cache file is written again for each case.
            File file = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg"), c[0], c[1]);
            assertEquals(Arrays.toString(c), c[4], BitmapLoader.loadBitmap(file.getPath(), c[2], c[3]).getWidth());
        }
    }

    static void fillCI(Activity form) {
        fill(form, CI, "Northwind", "Alex Morgan", "15/06/1980", "1 Main St", "Toronto", "ON", "M5V 1A1", "25", "12345", "001", "998877", "Alex Morgan");
    }

    /**
     * values must hold at least ids.length entries, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    static void fill(Activity activity, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++)
            type(activity, ids[i], values[i]);
    }

    /** Fills the open dependent dialog, ticks the given segments, and saves. */
    static void dependent(String name, String dob, int... segments) {
        // Reads the latest dialog, so it must follow right after the add click or the edit pick
        // that opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_forms_dependent_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_forms_dependent_dob)).setText(dob);
        for (int id : segments)
            dialog.findViewById(id).performClick();
        dialog.findViewById(R.id.btn_forms_dependents_save).performClick();
        // Runs the main looper's posted work so the list reflects the save before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a dependent row and picks an option of the "I want to" list. */
    static void pick(ListView list, int row, int option) {
        // Clicks by position with no view, passing the row as both position and id.
        list.performItemClick(null, row, row);
        // Picks an item by index in the latest alert's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers Yes to "delete this dependent?". */
    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds each row through the adapter with no recycled view and reads its text, so each row
     * view must be a TextView.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        return rows;
    }

    /**
     * Draws a 90 ms horizontal line at y = 40 from x = 20 to x = 220; sign samples (120, 40), a
     * point on that line.
     */
    static void stroke(SignatureActivity pad) {
        View view = pad.findViewById(R.id.sv_signature);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 220, 40, 0));
    }

    /** Signs on the real pad the form starts and hands its result back; the saved image holds the stroke. */
    static void sign(Activity form, int button, String fileName) {
        // The form must name the image file in its request to the pad.
        click(form, button);
        Intent request = nextStarted(form);
        assertEquals(fileName, request.getStringExtra("imageFileName"));
        SignatureActivity pad = open(request);
        stroke(pad);
        click(pad, R.id.btn_top_navigation_right);
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        String path = shadowOf(pad).getResultIntent().getStringExtra("imageFilePath");
        // A red channel below 100 at (120, 40) shows the saved image holds dark ink where the
        // stroke passed.
        assertTrue(Color.red(BitmapFactory.decodeFile(path).getPixel(120, 40)) < 100);
        // The pad's own result intent is handed to the form, so the form gets the real saved path.
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
    }

    /** Takes a w x h photo with the stand-in camera, where the form asked for it. */
    static File photo(Activity form, int button, int w, int h) {
        click(form, button);
        Intent camera = nextStarted(form);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The w x h image is written to the path the form put in EXTRA_OUTPUT.
        File file = image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), w, h);
        // The result carries no data, so the form must read the file it named itself.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        return file;
    }

    /**
     * Writes a light-grey JPEG at quality 80.
     */
    static File image(File file, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            // Rethrown unchecked so callers need not declare IOException.
            throw new RuntimeException(e);
        }
        return file;
    }

    /** Submits the form; returns the e-mail inside the chooser it opens. */
    static Intent mail(Activity form) {
        click(form, R.id.btn_top_navigation_right);
        // Submitting opens a chooser that wraps a single SEND_MULTIPLE intent.
        Intent chooser = nextStarted(form);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        return mail;
    }

    /** The names of the attached files, each of which the mail app, granted read access, can read. */
    static List<String> attachments(Intent mail) throws IOException {
        // The mail must carry the read grant, or the mail app could not open the content URIs.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        List<String> names = new ArrayList<>();
        for (Uri uri : mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            assertEquals("content", uri.getScheme());
            try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
                // Reading one byte proves each attachment can be opened and is not empty.
                assertTrue(uri.toString(), in.read() >= 0);
            }
            // The last path segment is the file name, for example Void_Cheque.jpg.
            names.add(uri.getLastPathSegment());
        }
        return names;
    }
}
