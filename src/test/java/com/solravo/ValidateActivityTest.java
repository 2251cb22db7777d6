/*
 * Exercises ValidateActivity's redeem. The coupon is sent with a GPS fix or, when none arrives
 * within 20 seconds, with fallback coordinates, and the server's reply leads either to
 * SuccessActivity with the coupon stored or to a toast and a closed screen. Location permissions
 * are granted and the server reset before each test, so request lists start empty. Tests that
 * point the static Utils.REDEEM_BASE_URL elsewhere restore it in finally, since every later test
 * shares it.
 */
package com.solravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.installations.FirebaseInstallations;
import com.solravo.ExtendedValidationActivity.CouponType;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Redeem;
import com.solravo.testutil.Wait;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import solravo.Utils.Utils;

@RunWith(AppTestRunner.class)
public class ValidateActivityTest {

    @Before
    public void reset() {
        AppTestRunner.server.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The redeem request body the stand-in saw. */
    private static JSONObject redeemSent(String code) throws Exception {
        // Waits for the redeem POST for this code, then parses the JSON body that starts at the
        // first brace of the recorded request; the AssertionError is reached only when no redeem
        // POST was recorded.
        Wait.until(() -> AppTestRunner.server.requests().stream().anyMatch(r -> r.startsWith("POST /api/coupon/redeem/" + code)));
        for (String r : AppTestRunner.server.requests()) {
            if (r.startsWith("POST /api/coupon/redeem/")) return new JSONObject(r.substring(r.indexOf('{')));
        }
        throw new AssertionError();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
    }

    @Test
    public void redeemWithALocationFixStoresTheCoupon() throws Exception {
        ValidateActivity redeem = Redeem.validate("DATOS2026", CouponType.DATOS, 11);
        Redeem.fix();
        JSONObject sent = redeemSent("DATOS2026");
        // These coordinates must be those Redeem.fix supplies, to within 1e-9, proving the fix was
        // used and not the fallback.
        assertEquals(19.4326, sent.getDouble("latitude"), 1e-9);
        assertEquals(-99.1332, sent.getDouble("longitude"), 1e-9);
        assertEquals(11, sent.getInt("group_id"));
        // peek leaves the intent in place, so the next line can still take it with
        // getNextStartedActivity.
        Wait.until(() -> shadowOf(redeem).peekNextStartedActivity() != null);

        assertEquals(SuccessActivity.class.getName(), shadowOf(redeem).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs().getBoolean("isLinked", false));
        assertEquals("DATOS2026", prefs().getString("couponCode", null));
        assertEquals("5512345678", prefs().getString("phoneNumber", null));
        assertEquals("DATOS2026", prefs().getString("username", null));
        assertEquals("DATOS2026", new JSONObject(prefs().getString("jsonResponse", "{}")).getJSONObject("data_vpn").getString("username"));
        // 0 is the couponType stored for this DATOS coupon.
        assertEquals(0, prefs().getInt("couponType", -1));
        // The device token in the request body and the stored deviceToken must both equal the
        // Firebase Installations token.
        String token = FirebaseInstallations.getInstance().getToken(false).getResult().getToken();
        assertEquals(token, sent.getString("device_token"));
        assertEquals(token, prefs().getString("deviceToken", null));
        assertNotEquals("", prefs().getString("apiToken", ""));
    }

    @Test
    public void withoutAFixTheFixedPlaceIsSentAfterTwentySeconds() throws Exception {
        Redeem.validate("DATOS2026", CouponType.DATOS, 11);
        // Nothing is sent at 19 s and the request has gone by 20.5 s, so the fallback fires
        // between the two, with the coordinates checked below.
        Wait.forMillis(19000);
        assertTrue(AppTestRunner.server.requests().isEmpty());
        Wait.forMillis(1500);
        JSONObject sent = redeemSent("DATOS2026");
        assertEquals(17.408601, sent.getDouble("latitude"), 1e-9);
        assertEquals(-97.3518286, sent.getDouble("longitude"), 1e-9);
    }

    @Test
    public void refusedRedeemIsToldAndClosed() throws Exception {
        ValidateActivity redeem = Redeem.validate("ENUSO2026", CouponType.VOZ, -1);
        Redeem.fix();
        Wait.until(redeem::isFinishing);
        assertEquals("El cupón ya está en uso", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(redeem).getNextStartedActivity());
        assertFalse(prefs().getBoolean("isLinked", false));
    }

    @Test
    public void unansweredRedeemGivesUpAfterTwentySeconds() throws Exception {
        // A socket that is never read from answers nothing, so the redeem can only time out; port
        // 0 takes any free port.
        try (ServerSocket silent = new ServerSocket(0)) {
            String url = Utils.REDEEM_BASE_URL;
            Utils.REDEEM_BASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/api/coupon/redeem/";
            try {
                ValidateActivity redeem = Redeem.validate("DATOS2026", CouponType.DATOS, 11);
                Redeem.fix();
                // apiToken being stored shows the flow got as far as the redeem call; the 21 s
                // wait then passes its 20 s limit.
                Wait.until(() -> !prefs().getString("apiToken", "").isEmpty());
                Wait.forMillis(21000);
                assertTrue(redeem.isFinishing());
                // The timeout ends with the same message as a missing GPS fix.
                assertEquals("Verifica que tu GPS este encendido o prueba en un espacio abierto", ShadowToast.getTextOfLatestToast());
            } finally {
                Utils.REDEEM_BASE_URL = url;
            }
        }
    }

    @Test
    public void smallPhoneSendsTheDeviceTokenToo() throws Exception {
        // These Build values apply to this test only; even on the no-GPS path the device token
        // must still be in the body.
        ShadowBuild.setManufacturer("micromax");
        ShadowBuild.setModel("Q301"); // a listed device: the fixed place at once, no GPS
        Redeem.validate("DATOS2026", CouponType.DATOS, 11);
        assertEquals(FirebaseInstallations.getInstance().getToken(false).getResult().getToken(),
                redeemSent("DATOS2026").getString("device_token"));
    }

    @Test
    public void replyWithoutStatusIsToldAndClosed() {
        String url = Utils.REDEEM_BASE_URL;
        // The reply from this path lacks the status the code looks for, so it must fall into the
        // generic connection-error branch.
        Utils.REDEEM_BASE_URL = AppTestRunner.server.url() + "/api/nada/"; // {"success":false,"message":"Ruta no encontrada"}
        try {
            ValidateActivity redeem = Redeem.validate("DATOS2026", CouponType.DATOS, 11);
            Redeem.fix();
            Wait.until(redeem::isFinishing);
            assertEquals("Ocurrió un error al validar el cupón, verifica tu conexión de internet", ShadowToast.getTextOfLatestToast());
        } finally {
            Utils.REDEEM_BASE_URL = url;
        }
    }

    @Test
    public void withoutLocationPermissionNothingIsRedeemed() throws Exception {
        // Only fine location is denied while coarse stays granted from reset, and that is enough
        // for the screen to close at once.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ValidateActivity redeem = Redeem.validate("DATOS2026", CouponType.DATOS, 11);
        assertTrue(redeem.isFinishing());
        assertEquals("No se han encontrado permisos para hacer uso del GPS.", ShadowToast.getTextOfLatestToast());
        // Waits past the 20 s fallback on the looper and then in real time, so a request sent late
        // from another thread would still be recorded.
        Wait.forMillis(21000);
        Thread.sleep(1500);
        assertTrue(AppTestRunner.server.requests().isEmpty());
    }
}
