/*
 * Covers the ticket branch of redemption, where TicketSelectionActivity leads to scanning, manual
 * entry or a photo of the ticket. Scanned and typed codes go through the server's coupon check and
 * are routed to the campaign form, to the coupon check screen, or to a toast with the server's
 * message. The photo path leads to TicketQuestionActivity, which asks before letting the user
 * leave. Each test starts with the server's recorded requests cleared and camera permission
 * granted.
 */
package com.solravo.publifon3.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solravo.ExtendedValidationActivity;
import com.solravo.publifon3.WebviewFormulario;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.cordova.publifon.R;

@RunWith(AppTestRunner.class)
public class TicketsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        AppTestRunner.server.reset();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The screen TicketSelectionActivity (opened by the redemption choice) starts for the button. */
    private Intent choose(int button) {
        // Built with an empty "value" extra, so nothing but the button choice decides what
        // happens.
        TicketSelectionActivity selection = Robolectric.buildActivity(TicketSelectionActivity.class,
                new Intent(app, TicketSelectionActivity.class).putExtra("value", "")).setup().get();
        selection.findViewById(button).performClick();
        // Only the intent is returned; the next screen is built from it, so it receives whatever
        // extras the selection screen set.
        return shadowOf(selection).getNextStartedActivity();
    }

    private ScanTicketActivity scan(String code) {
        // The scanner is built from the selection's intent and fed a decoded code directly, as the
        // camera would deliver it.
        ScanTicketActivity scanner = Robolectric.buildActivity(ScanTicketActivity.class, choose(R.id.scanTicketButton)).setup().get();
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        // The check reply is asynchronous; the scanner finishes after routing, so the started
        // intent is only read after that.
        Wait.until(scanner::isFinishing);
        return scanner;
    }

    private void assertForm(Intent form) {
        assertEquals(WebviewFormulario.class.getName(), form.getComponent().getClassName());
        assertEquals(AppTestRunner.server.url() + "/forms/3", form.getStringExtra("url"));
        assertEquals(AppTestRunner.server.url() + "/forms/3/fin", form.getStringExtra("endUrl"));
        // The form intent also carries a non-empty idCoupon, which the form later passes on.
        assertFalse(form.getStringExtra("idCoupon").isEmpty());
    }

    @Test
    public void scannedTicketOpensItsCampaignForm() {
        assertForm(shadowOf(scan("FORMA2026")).getNextStartedActivity());
        // A scanned ticket is checked with the same check_new body that QR codes use.
        assertTrue(AppTestRunner.server.requests().get(0).startsWith("POST /api/coupon/check_new {\"code\":\"FORMA2026\"}"));
    }

    @Test
    public void scannedTicketWithoutFormGoesToTheCouponCheck() {
        Intent check = shadowOf(scan("DATOS2026")).getNextStartedActivity();
        assertEquals(ExtendedValidationActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("DATOS2026", check.getStringExtra("couponValue"));
    }

    @Test
    public void scannedRefusedTicketShowsTheServersMessage() {
        // A refused ticket starts no screen; the server's refusal is shown as a toast.
        assertNull(shadowOf(scan("EXPIRADO2026")).getNextStartedActivity());
        assertEquals("El cupón ha expirado", ShadowToast.getTextOfLatestToast());
    }

    private ManualTicketActivity type(String code) {
        ManualTicketActivity manual = Robolectric.buildActivity(ManualTicketActivity.class, choose(R.id.enterManualButton)).setup().get();
        ((EditText) manual.findViewById(R.id.answerEditText)).setText(code);
        manual.findViewById(R.id.validateButton).performClick();
        return manual;
    }

    @Test
    public void typedTicketWithAFormOpensOnlyTheForm() {
        ManualTicketActivity manual = type("FORMA2026");
        // Manual entry is answered asynchronously; peek leaves the intent in place for the
        // assertion below.
        Wait.until(() -> shadowOf(manual).peekNextStartedActivity() != null);
        assertForm(shadowOf(manual).getNextStartedActivity());
        // A second read returns null, proving the form was the only screen started.
        assertNull(shadowOf(manual).getNextStartedActivity());
    }

    @Test
    public void emptyOrRefusedTypedTicketIsNotChecked() {
        // An empty code is refused locally with a toast, and the empty request list shows it never
        // reaches the server.
        type("");
        assertEquals("Por favor ingresa un código", ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestRunner.server.requests().isEmpty());
        ManualTicketActivity manual = type("SUSPENDIDO2026");
        // Waits for the second toast, since the first came from the empty code and the server's
        // refusal arrives later.
        Wait.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("El cupón fue suspendido", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(manual).getNextStartedActivity());
    }

    @Test
    public void photoOfTheTicketLeadsToTheQuestion() {
        CaptureTicketActivity capture = Robolectric.buildActivity(CaptureTicketActivity.class).setup().get();
        Button continueButton = capture.findViewById(R.id.continueButton);
        assertEquals("Capturar ticket", continueButton.getText().toString());
        continueButton.performClick();
        Intent camera = shadowOf(capture).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled result leaves no picture, so the button keeps its capture label.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_CANCELED, new Intent()); // cancelled: no picture
        assertEquals("Capturar ticket", continueButton.getText().toString());
        // An OK result with a bitmap under "data", the thumbnail form ACTION_IMAGE_CAPTURE
        // returns, is shown in ticketImageView and switches the button to "Continuar".
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertNotNull(((ImageView) capture.findViewById(R.id.ticketImageView)).getDrawable());
        assertEquals("Continuar", continueButton.getText().toString());
        // Once a picture is shown, the same button leads on to TicketQuestionActivity and finishes
        // the capture screen.
        continueButton.performClick();
        assertEquals(TicketQuestionActivity.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
        assertTrue(capture.isFinishing());
    }

    @Test
    public void leavingTheQuestionAsksFirst() {
        TicketQuestionActivity question = Robolectric.buildActivity(TicketQuestionActivity.class).setup().get();
        // Both the back button and the system back open a confirmation dialog: the negative button
        // keeps the screen open, the positive one finishes it.
        question.findViewById(R.id.backButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the dialog's click handler run before the finishing state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(question.isFinishing());
        question.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(question.isFinishing());
    }
}
