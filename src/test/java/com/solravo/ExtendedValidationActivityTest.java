/*
 * Drives the coupon check screen against the shared test server, whose reply depends on the code.
 * DATOS2026, VOZ2026, PAQUETES2026 and FORMA2026 are accepted with different types, while
 * ENUSO2026, EXPIRADO2026, SUSPENDIDO2026 and NOEXISTE are refused. Each test starts the screen
 * with a code, waits until it either closes or shows the phone card, and enters a number and its
 * confirmation. It then checks what the screen launches next and what it stored. Free coupons go
 * straight to redemption, voice coupons first ask for contacts, and package coupons first show a
 * pager of packages that must be chosen and confirmed.
 */
package com.solravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.solravo.publifon3.WebviewFormulario;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.cordova.publifon.R;
import solravo.Utils.Utils;

@RunWith(AppTestRunner.class)
public class ExtendedValidationActivityTest {

    @Before
    public void reset() {
        // AppTestRunner.server is static and every test talks to it, so it is reset before each
        // test.
        AppTestRunner.server.reset();
    }

    /** The coupon check as coupon entry opens it, waiting for the stand-in's reply. */
    private ExtendedValidationActivity check(String code) {
        ExtendedValidationActivity check = Robolectric.buildActivity(ExtendedValidationActivity.class,
                new Intent().putExtra("couponValue", code)).setup().get();
        // The reply arrives on another thread, so the helper polls. A refused coupon finishes the
        // screen and never shows the phone card, which is why either condition ends the wait.
        Wait.until(() -> check.isFinishing() || check.findViewById(R.id.request_phone_number).getVisibility() == View.VISIBLE);
        return check;
    }

    /** Types the number and its confirmation on the phone card and taps next after each. */
    private static void enterPhone(ExtendedValidationActivity check, String number, String confirmation) {
        View card = check.findViewById(R.id.request_phone_number_include);
        ((EditText) card.findViewById(R.id.answerEditText)).setText(number);
        // The same next button serves both steps: the first tap submits the number and the second
        // submits the confirmation.
        card.findViewById(R.id.nextButton).performClick();
        ((EditText) card.findViewById(R.id.confirmEditText)).setText(confirmation);
        card.findViewById(R.id.nextButton).performClick();
    }

    @Test
    public void freeCouponWithOnePackageGoesToRedeem() {
        ExtendedValidationActivity check = check("DATOS2026");
        enterPhone(check, "5512345678", "5512345678");
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(ValidateActivity.class.getName(), next.getComponent().getClassName());
        // The coupon type travels as the enum ordinal, so reordering CouponType changes the value
        // that is sent.
        assertEquals(ExtendedValidationActivity.CouponType.DATOS.ordinal(), next.getIntExtra("couponType", -1));
        assertEquals("DATOS2026", next.getStringExtra("couponCode"));
        assertEquals("5512345678", next.getStringExtra("phoneNumber"));
        // 11 is the package group the server gives this code, carried through to redemption.
        assertEquals(11, next.getIntExtra("group_id", -1));
        // The coupon id and the redeem type are written to MyPrefsFile before the screen closes;
        // redeem_type is the value entry later uses to route a linked coupon.
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        assertEquals("101", stored.getString("idCoupon", null));
        assertEquals("cupon", stored.getString("redeem_type", null));
        assertTrue(check.isFinishing());
    }

    @Test
    public void phoneNumberMustHaveTenDigitsAndMatch() {
        ExtendedValidationActivity check = check("DATOS2026");
        // Nine digits fail the length rule with a dialog. Ten digits that differ from the
        // confirmation fail with a toast instead. Neither case starts anything.
        enterPhone(check, "551234567", "551234567");
        assertEquals(check.getString(R.string.phone_length_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        enterPhone(check, "5512345678", "5512345679");
        assertEquals(check.getString(R.string.phone_match_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void voiceCouponAsksForContactsBeforeRedeem() {
        ExtendedValidationActivity check = check("VOZ2026");
        enterPhone(check, "5512345678", "5512345678");
        ShadowActivity.PermissionsRequest asked = shadowOf(check).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // Robolectric records the permission prompt as a started activity, so it is drained before
        // asserting that redemption has not started yet.
        shadowOf(check).getNextStartedActivity(); // the system's permission prompt
        assertEquals(null, shadowOf(check).getNextStartedActivity());

        // Granting in the shadow and then delivering the result mimics the user accepting the
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        check.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(ExtendedValidationActivity.CouponType.VOZ.ordinal(), next.getIntExtra("couponType", -1));
        // A voice coupon carries -1 as group_id; the default of 0 makes the assertion fail if the
        // extra is missing.
        assertEquals(-1, next.getIntExtra("group_id", 0));
    }

    @Test
    public void contactsDeniedForGoodStillRedeems() {
        ExtendedValidationActivity check = check("VOZ2026");
        enterPhone(check, "5512345678", "5512345678");
        ShadowActivity.PermissionsRequest asked = shadowOf(check).getLastRequestedPermission();
        shadowOf(check).getNextStartedActivity(); // the system's permission prompt
        // "don't ask again": the prompt gives no rationale and denies at once
        check.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(ValidateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(check.isFinishing());
    }

    @Test
    public void chosenPackageIsConfirmedAndRedeemed() {
        // Granted up front so the contacts request does not interrupt the package flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ExtendedValidationActivity check = check("PAQUETES2026");
        enterPhone(check, "5512345678", "5512345678");
        View card = check.findViewById(R.id.select_package_include);
        ViewPager pager = card.findViewById(R.id.packages_view_pager);
        // The server offers three packages for this code.
        assertEquals(3, pager.getAdapter().getCount());
        // The forward arrow moves the pager on to the next package, whose group 15 is expected
        // below.
        card.findViewById(R.id.forwardArrowImageView).performClick();
        Button select = card.findViewById(R.id.select_package_accept);
        // The first tap only switches the button to Confirmar; the second tap redeems.
        select.performClick();
        assertEquals("Confirmar", select.getText().toString());
        select.performClick();

        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(ExtendedValidationActivity.CouponType.SELECCION_VOZ.ordinal(), next.getIntExtra("couponType", -1));
        assertEquals(15, next.getIntExtra("group_id", -1));
        // the closed screen no longer pins its pager
        pager.setCurrentItem(0, false);
        // Waiting 300 ms gives any pending pager callback time to move the pager back; if it stays
        // at 0, none is left running.
        Wait.forMillis(300);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void refusedCouponsAreToldAndClosed() {
        // Each refused status maps to its own Spanish toast. The code is passed as the assertion
        // message so that a failure names its case.
        String[][] cases = {{"ENUSO2026", "Este cupón ya fue utilizado previamente"}, {"EXPIRADO2026", "Este cupón ya ha expirado"},
                {"SUSPENDIDO2026", "Este cupón ya fue suspendido"}, {"NOEXISTE", "El cupón no existe, favor de verificarlo"}};
        for (String[] c : cases) {
            check(c[0]);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        String url = Utils.VERIFY_COUPON_TYPE_URL;
        // Nothing normally listens on loopback port 1, so the check takes its network-failure
        // branch. The field is static, so it is restored in finally for later tests.
        Utils.VERIFY_COUPON_TYPE_URL = "http://127.0.0.1:1/api/coupon/check/";
        try {
            check("DATOS2026");
            assertEquals("Verifica tu conexión de internet", ShadowToast.getTextOfLatestToast());
        } finally {
            Utils.VERIFY_COUPON_TYPE_URL = url;
        }
    }

    @Test
    public void campaignFormOpensBesideTheCheck() {
        ExtendedValidationActivity check = check("FORMA2026");
        // The form opens at once, while the check screen stays open and shows the phone card.
        Intent form = shadowOf(check).getNextStartedActivity();
        assertEquals(WebviewFormulario.class.getName(), form.getComponent().getClassName());
        // Both URLs are based on the server address: form 3 and its /fin end page, passed together
        // with coupon id 108.
        assertEquals(AppTestRunner.server.url() + "/forms/3", form.getStringExtra("url"));
        assertEquals(AppTestRunner.server.url() + "/forms/3/fin", form.getStringExtra("endUrl"));
        assertEquals("108", form.getStringExtra("idCoupon"));
        assertEquals(View.VISIBLE, check.findViewById(R.id.request_phone_number).getVisibility());
    }
}
