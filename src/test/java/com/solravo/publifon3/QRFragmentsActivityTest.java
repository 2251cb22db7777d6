/*
 * Walks QRFragmentsActivity's registration pager, a ViewPager whose pages each take one answer and
 * a next button, from its two entries: routed there by QRActivity after a QR code check, or opened
 * directly with a link's uniqueid and phone stored in the "DynamicLink" preferences. The helpers
 * find the fragment of the page shown by its pager tag, type into a field and press next, idling
 * the main looper after every step so that validation and page changes have already run. After the
 * "Publifon" confirmation the tests read which screen the server's reply opened, the requests the
 * server recorded and the rows saved in the qrUserInfo table. Static state in QRActivity,
 * QRFragmentsActivity and Publfon3Utils is cleared after each test.
 */
package com.solravo.publifon3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.solravo.ExtendedValidationActivity;
import com.solravo.publifon3.models.QRInfoModel;
import com.solravo.publifon3.utils.Publfon3Utils;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.cordova.publifon.R;
import solravo.DataBase.DataBaseHelper;

@RunWith(AppTestRunner.class)
public class QRFragmentsActivityTest {

    /**
     * Location and contacts permissions granted in setup;
     * withoutLocationTheNoticeOffersTheCouponGot denies this same set and then grants it again.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    private final Application app = RuntimeEnvironment.getApplication();
    private QRFragmentsActivity pager;

    @Before
    public void reset() {
        AppTestRunner.server.reset();
        QRActivity.infoModel = new QRInfoModel();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // the host's mobile data is on (ConnectivityManager.getMobileDataEnabled asks the default data subscription)
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setDataEnabled(true);
        // Registering the same manager under the default data subscription id means a lookup made
        // for that subscription reads the enabled flag set just above.
        shadowOf(phone).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), phone);
    }

    @After
    public void clean() {
        QRActivity.infoModel = new QRInfoModel();
        QRActivity.qrActivity = null;
        QRFragmentsActivity.qRFragmentsActivity = null;
        // The flag is static, so it is reset to false to keep a value cached during one test from
        // carrying into the next.
        Publfon3Utils.mobileDataEnabled = false;
    }

    /** The pager as QRActivity opens it after the stand-in routed a QR code to the registration. */
    private void openFromQr(String code) {
        QRActivity qr = Robolectric.buildActivity(QRActivity.class,
                new Intent(app, QRActivity.class).putExtra("dynamic", code)).setup().get();
        // QRActivity finishes once the check reply has routed it, and the intent it started, which
        // carries the "value" extra, is then used to build the pager.
        Wait.until(qr::isFinishing);
        pager = Robolectric.buildActivity(QRFragmentsActivity.class, shadowOf(qr).getNextStartedActivity()).setup().get();
    }

    private int page() {
        // Idling first ensures a page change posted by the last click has been applied before the
        // position is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewPager) pager.findViewById(R.id.qrViewPager)).getCurrentItem();
    }

    private View view() {
        // FragmentPagerAdapter tags each page's fragment as "android:switcher:<pager
        // id>:<position>", so this finds the fragment of the page now shown.
        return pager.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.qrViewPager + ":" + page()).getView();
    }

    /** Types into the field (answer or confirmation) of the page shown and presses next. */
    private void next(int field, String text) {
        View view = view();
        ((EditText) view.findViewById(field)).setText(text);
        view.findViewById(R.id.nextButton).performClick();
        // Runs the posted work of the click, which includes the toast, the page change or the next
        // field appearing, before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the six steps; the phone step then asks for the "Publifon" confirmation. */
    private void fillIn() {
        // The padded, double-spaced name checks normalisation: savedRows expects it stored
        // trimmed, with the inner run of spaces reduced to one.
        next(R.id.answerEditText, "  Ana   María ");
        next(R.id.answerEditText, "López");
        next(R.id.answerEditText, "06700");
        next(R.id.answerEditText, "35");
        next(R.id.answerEditText, "ana@correo.example");
        // The email page has a second field; the confirmation is typed on the same page, position
        // 4, and only after it does the pager move on.
        next(R.id.confirmEditText, "ana@correo.example");
        // The six steps are positions 0 to 5, so the phone step is the last page.
        assertEquals(5, page());
        next(R.id.answerEditText, "5512345678");
        next(R.id.confirmEditText, "5512345678");
    }

    /** Accepts the "Publifon" confirmation and returns the screen the reply opens. */
    private Intent confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server's reply arrives asynchronously; peek leaves the intent in place, so
        // getNextStartedActivity can still return it.
        Wait.until(() -> shadowOf(pager).peekNextStartedActivity() != null);
        return shadowOf(pager).getNextStartedActivity();
    }

    private int savedRows() throws InterruptedException {
        // A task posted to AsyncTask.SERIAL_EXECUTOR runs only after every task queued before it,
        // so awaiting this latch means any database write queued earlier on that executor has
        // finished before the query.
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        assertTrue(queued.await(10, TimeUnit.SECONDS));
        try (Cursor rows = new DataBaseHelper(app).getReadableDatabase().query("qrUserInfo", null, null, null, null, null, null)) {
            // Only the newest row is checked; its columns 1 to 6 must hold name, surname, email,
            // phone, age and postal code in that order, which is a different order from the one
            // fillIn types them in.
            if (rows.getCount() > 0) {
                rows.moveToLast();
                assertEquals("Ana María|López|ana@correo.example|5512345678|35|06700", rows.getString(1) + "|" + rows.getString(2)
                        + "|" + rows.getString(3) + "|" + rows.getString(4) + "|" + rows.getString(5) + "|" + rows.getString(6));
            }
            return rows.getCount();
        }
    }

    @Test
    public void registrationGetsANewCouponThroughWallia() throws Exception {
        openFromQr("QR-REGISTRO");
        fillIn();
        Intent check = confirm();
        assertEquals(ExtendedValidationActivity.class.getName(), check.getComponent().getClassName());
        assertTrue(check.getBooleanExtra("isQrCoupon", false));
        assertEquals("5512345678", check.getStringExtra("phoneNumber"));
        // Finds the redeem request among all recorded requests; its body must carry the scanned
        // code as "unicode" and the age as the number 35 rather than a string.
        String wallia = AppTestRunner.server.requests().stream().filter(r -> r.startsWith("POST /api/wallia/redeem")).findFirst().get();
        assertTrue(wallia, wallia.contains("\"unicode\":\"QR-REGISTRO\"") && wallia.contains("\"age\":35"));
        // The coupon handed to the check screen is the same value the app stored under
        // "hasCoupon".
        assertEquals(app.getSharedPreferences("com.solravo", Context.MODE_PRIVATE).getString("hasCoupon", null),
                check.getStringExtra("couponValue"));
        assertEquals(2, savedRows());
    }

    @Test
    public void eachStepRefusesABadAnswer() {
        openFromQr("QR-REGISTRO");
        // An empty name is refused with a toast, and the pager stays on the name page.
        next(R.id.answerEditText, "");
        assertEquals("Debes ingresar tu nombre", ShadowToast.getTextOfLatestToast());
        next(R.id.answerEditText, "Ana");
        next(R.id.answerEditText, "López");
        // A four-digit postal code is refused, while the five-digit one on the next line is
        // accepted.
        next(R.id.answerEditText, "0670");
        assertEquals("Ingresa un código postal valido", ShadowToast.getTextOfLatestToast());
        next(R.id.answerEditText, "06700");
        // Both an eleven-digit age and 100 are refused; page 3 below proves the pager never moved.
        // Because 99 is then accepted, the highest age allowed is 99.
        next(R.id.answerEditText, "12345678901");
        next(R.id.answerEditText, "100");
        assertEquals("Ingresa una edad valida", ShadowToast.getTextOfLatestToast());
        assertEquals(3, page());
        next(R.id.answerEditText, "99");
        assertEquals("99", QRActivity.infoModel.getAge());
        // A domain without a dot and an address without "@" are both refused with the same
        // message.
        for (String bad : new String[]{"ana@correo", "ana.correo.example"}) {
            next(R.id.answerEditText, bad);
            assertEquals("Debes ingresar un correo  valido", ShadowToast.getTextOfLatestToast());
        }
        next(R.id.answerEditText, "ana@correo.example");
        // A confirmation that differs from the email is refused, and the pager stays on the email
        // page.
        next(R.id.confirmEditText, "ana@otro.example");
        assertEquals("Los correos no coinciden", ShadowToast.getTextOfLatestToast());
        next(R.id.confirmEditText, "ana@correo.example");
        next(R.id.answerEditText, "5512345678");
        // A phone confirmation that differs only in its last digit is refused, and the pager stays
        // on page 5.
        next(R.id.confirmEditText, "5512345679");
        assertEquals("Los números no coinciden", ShadowToast.getTextOfLatestToast());
        assertEquals(5, page());
        // the confirmation emptied, back to the age and forth: the page is built anew, and starts at its first field
        next(R.id.confirmEditText, "");
        ((ViewPager) pager.findViewById(R.id.qrViewPager)).setCurrentItem(3, false);
        assertEquals(3, page());
        ((ViewPager) pager.findViewById(R.id.qrViewPager)).setCurrentItem(5, false);
        next(R.id.answerEditText, "5512345678");
        // Entering the phone on the rebuilt page shows the confirmation layout again, so the page
        // restarts its two-field sequence and keeps no earlier state.
        assertEquals(View.VISIBLE, view().findViewById(R.id.inputcorreo_two_constraint_layout).getVisibility());
    }

    @Test
    public void nameStepListensForLocationOnceUntilTheScreenCloses() {
        // Built without an intent, so no code or link data reaches the pager.
        ActivityController<QRFragmentsActivity> screen = Robolectric.buildActivity(QRFragmentsActivity.class).setup();
        pager = screen.get();
        // The name is submitted twice, first refused and then accepted, yet only one
        // "location_update" receiver may be registered after both.
        next(R.id.answerEditText, "");
        next(R.id.answerEditText, "Ana");
        Intent update = new Intent("location_update");
        assertEquals(1, shadowOf(app).getReceiversForIntent(update).size());
        // Destroying the activity must unregister the receiver, leaving none for the intent.
        screen.destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(update).isEmpty());
    }

    @Test
    public void withoutLocationTheNoticeOffersTheCouponGot() {
        // A coupon already stored under "hasCoupon" is what the geolocation notice later passes
        // on.
        app.getSharedPreferences("com.solravo", Context.MODE_PRIVATE).edit().putString("hasCoupon", "QRDATOS2026").commit();
        openFromQr("QR-REGISTRO");
        fillIn();
        // Denying permissions only after filling in means the check made at confirmation finds
        // location missing and shows the geolocation notice.
        shadowOf(app).denyPermissions(PERMISSIONS);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Para poder hacer uso del servicio deberás tener activada la geolocalización",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Granted again before accepting; confirm() then presses the notice's positive button, and
        // the screen it opens receives the stored coupon.
        shadowOf(app).grantPermissions(PERMISSIONS);
        assertEquals("QRDATOS2026", confirm().getStringExtra("couponValue"));
    }

    /** The pager as WebViewActivity opens it for a link with uniqueid (SplashActivity stored the link's data). */
    private void openForLink(String uniqueid) {
        // commit() writes synchronously, so the link data is in place before the pager reads it
        // during setup.
        app.getSharedPreferences("DynamicLink", Context.MODE_PRIVATE).edit()
                .putString("uniqueid", uniqueid).putString("phonenumber", "5512345678").commit();
        pager = Robolectric.buildActivity(QRFragmentsActivity.class).setup().get();
        fillIn();
        // When link data is stored, the phone page's answer field is disabled; the number fillIn
        // types matches the stored one in any case.
        assertFalse(view().findViewById(R.id.answerEditText).isEnabled());
    }

    @Test
    public void linkRegistrationIsValidatedByNutrivalidate() throws Exception {
        openForLink("NUTRI001");
        Intent check = confirm();
        // Link registrations are sent to the validate endpoint, with the uniqueid in the path.
        assertTrue(AppTestRunner.server.requests().stream().anyMatch(r -> r.startsWith("POST /api/validate/NUTRI001")));
        assertEquals(ExtendedValidationActivity.class.getName(), check.getComponent().getClassName());
        assertTrue(check.getStringExtra("couponValue").length() > 0);
        assertEquals("5512345678", check.getStringExtra("phoneNumber"));
        // No qrUserInfo rows are saved on the link path, unlike the QR registration.
        assertEquals(0, savedRows());
    }

    @Test
    public void usedLinkRegistrationShowsTheServersMessage() {
        openForLink("NUTRI002");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The refusal arrives asynchronously as a toast, so the test waits for that exact message
        // before checking that nothing was started.
        Wait.until(() -> "Este registro ya canjeó su cupón".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(pager).getNextStartedActivity());
    }
}
