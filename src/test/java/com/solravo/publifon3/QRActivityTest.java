/*
 * Drives QRActivity through its two entries: an intent with a "dynamic" extra, which it checks
 * against the backend's coupon check endpoint and then routes, and handleResult, which the scanner
 * calls with a decoded code. Every test shares the static QRActivity.infoModel and the runner's
 * single BackendServer, so both are reset before each test, and the model and the static
 * qrActivity are cleared again after it. Because the check reply arrives asynchronously, routing
 * is read from the next activity the screen started, only after Wait.until has seen the screen
 * finishing.
 */
package com.solravo.publifon3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solravo.ExtendedValidationActivity;
import com.solravo.MainActivity;
import com.solravo.publifon3.models.QRInfoModel;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class QRActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Clears the requests the shared server recorded, so index 0 in checkLink is the check
        // sent by this test and not one left by an earlier test.
        AppTestRunner.server.reset();
        // infoModel is static and outlives the activity, so a fresh model keeps a code stored in
        // one test out of the next.
        QRActivity.infoModel = new QRInfoModel();
    }

    @After
    public void clean() {
        QRActivity.infoModel = new QRInfoModel();
        // Dropping the static reference keeps the previous test's finished activity from being
        // reachable by the next one.
        QRActivity.qrActivity = null;
    }

    /** QRActivity as SplashActivity opens it for a link: the link's qr value as extra "dynamic". */
    private Intent checkLink(String value) {
        Intent link = new Intent(app, QRActivity.class).putExtra("dynamic", value);
        QRActivity activity = Robolectric.buildActivity(QRActivity.class, link).setup().get();
        // Finishing marks the point where the reply has been handled and routing has happened;
        // checking requests or started intents earlier could see nothing yet.
        Wait.until(activity::isFinishing);
        // The request body must be exactly a JSON object with the code under "code"; startsWith
        // ignores whatever the recorded request string holds after the body.
        assertTrue(AppTestRunner.server.requests().get(0).startsWith("POST /api/coupon/check_new {\"code\":\"" + value + "\"}"));
        // Returns null when the screen finished without starting anything, which
        // unknownCodeShowsTheServersMessage depends on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linkValueWithAFormOpensTheForm() {
        Intent form = checkLink("QR-FORMA");
        assertEquals(WebviewFormulario.class.getName(), form.getComponent().getClassName());
        assertEquals(AppTestRunner.server.url() + "/forms/3", form.getStringExtra("url"));
        assertEquals(AppTestRunner.server.url() + "/forms/3/fin", form.getStringExtra("endUrl"));
        // Besides opening the form, the checked code is kept in the "DynamicLink" preferences
        // under "valueQR".
        assertEquals("QR-FORMA", app.getSharedPreferences("DynamicLink", Context.MODE_PRIVATE).getString("valueQR", null));
    }

    @Test
    public void couponWithAFormOpensOnlyTheForm() {
        assertEquals(WebviewFormulario.class.getName(), checkLink("FORMA2026").getComponent().getClassName());
        // A null here means no further screen was started through the application context, so the
        // form is the only screen this coupon opens.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void routesToTheTutorialTheRegistrationOrTheCouponCheck() {
        Intent tutorial = checkLink("QR-TUTORIAL");
        assertEquals(QRTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("QR-TUTORIAL", tutorial.getStringExtra("value"));
        // Called between the three checks so that each checkLink finds its own request at index 0
        // and starts from an empty infoModel.
        reset();
        Intent registration = checkLink("QR-REGISTRO");
        assertEquals(QRFragmentsActivity.class.getName(), registration.getComponent().getClassName());
        assertEquals("QR-REGISTRO", registration.getStringExtra("value"));
        reset();
        Intent coupon = checkLink("QRDATOS2026");
        assertEquals(ExtendedValidationActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals("QRDATOS2026", coupon.getStringExtra("couponValue"));
    }

    @Test
    public void unknownCodeShowsTheServersMessage() {
        // An unknown code starts no screen; the server's message is shown as a toast instead.
        assertNull(checkLink("NOEXISTE"));
        assertEquals("El código no existe", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedCodeIsCheckedAndRouted() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The "value" extra is empty, so the code comes only from the scan handled below.
        QRActivity activity = Robolectric.buildActivity(QRActivity.class, new Intent(app, QRActivity.class).putExtra("value", ""))
                .setup().get();
        activity.handleResult(new Result("QR-REGISTRO", null, null, BarcodeFormat.QR_CODE));
        Wait.until(activity::isFinishing);
        // A scanned code is stored in the static infoModel as its unicode, and "hasCoupon" in the
        // "com.solravo" preferences is set to an empty string.
        assertEquals("QR-REGISTRO", QRActivity.infoModel.getUnicode());
        assertEquals("", app.getSharedPreferences("com.solravo", Context.MODE_PRIVATE).getString("hasCoupon", null));
        Intent registration = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRFragmentsActivity.class.getName(), registration.getComponent().getClassName());
        assertEquals("QR-REGISTRO", registration.getStringExtra("value"));
    }

    @Test
    public void scannedShortLinkOpensTheBrowserUnchecked() {
        QRActivity activity = Robolectric.buildActivity(QRActivity.class).setup().get();
        // A URL is opened as ACTION_VIEW with the same data string, and the empty request list
        // below shows that it is never sent to the coupon check.
        activity.handleResult(new Result("https://n.shortlink.example/abc", null, null, BarcodeFormat.QR_CODE));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://n.shortlink.example/abc", browser.getDataString());
        assertTrue(AppTestRunner.server.requests().isEmpty());
    }

    @Test
    public void linkedCouponGetsTheNoticeAndNoCheck() {
        // commit() writes synchronously, so the flag is in place before the activity reads it
        // during setup.
        app.getSharedPreferences("com.solravo", Context.MODE_PRIVATE).edit().putBoolean("isLinked", true).commit();
        QRActivity activity = Robolectric.buildActivity(QRActivity.class,
                new Intent(app, QRActivity.class).putExtra("dynamic", "QR-REGISTRO")).setup().get();
        // With "isLinked" true, the activity shows a notice dialog instead of checking the code it
        // was given.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) notice.findViewById(android.R.id.message)).getText().toString()
                .startsWith("Ya cuentas con un cupón activo"));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's click handler run, and that handler starts
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppTestRunner.server.requests().isEmpty());
    }
}
