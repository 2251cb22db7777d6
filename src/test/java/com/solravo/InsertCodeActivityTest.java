/*
 * Covers the coupon entry screen: what it does with a typed code, how it routes by connection
 * state, how an already linked coupon skips entry, and the pending suspension poll. setUp gives
 * every test a SIM with mobile data on and Wi-Fi off and grants location and contacts permissions,
 * so only the conditions a test changes differ. submit types a code and returns the next started
 * activity, which is null when nothing started. The connection problems are tried in the order
 * airplane mode, data off, Wi-Fi on, and each one sends the screen to the warning with its own
 * flag.
 */
package com.solravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solravo.emergencyContact.emergencyActivity;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Wait;
import com.solravo.voz.VozActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import io.cordova.publifon.R;

@RunWith(AppTestRunner.class)
public class InsertCodeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestRunner.server.reset();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
        // a SIM with mobile data on, Wi-Fi off
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // Ties the default data subscription to this manager, so the data-enabled flag set next is
        // the one that subscription reports.
        shadowOf(phone).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), phone);
        shadowOf(phone).setDataEnabled(true);
    }

    @After
    public void clearStatics() {
        // The screen keeps a static reference to itself; clearing it stops one test's screen from
        // carrying into the next.
        InsertCodeActivity.insertCodeActivity = null;
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Coupon entry as the redemption choice opens it; types the code and taps next. */
    private Intent submit(String code) {
        InsertCodeActivity entry = Robolectric.buildActivity(InsertCodeActivity.class, new Intent().putExtra("value", "")).setup().get();
        ((EditText) entry.findViewById(R.id.answerEditText)).setText(code);
        entry.findViewById(R.id.nextButton).performClick();
        return shadowOf(entry).getNextStartedActivity();
    }

    @Test
    public void goodCodeGoesToTheCouponCheck() {
        // Spaces are stripped, so " DATOS 2026" becomes DATOS2026 both in the extra and in the
        // CUPON preferences.
        Intent next = submit(" DATOS 2026");
        assertEquals(ExtendedValidationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("DATOS2026", next.getStringExtra("couponValue"));
        assertEquals("DATOS2026", prefs("CUPON").getString("cupon", null));
    }

    @Test
    public void emptyCodeIsRefused() {
        // An empty code starts nothing, so submit returns null.
        assertNull(submit(""));
        assertEquals("Debes introducir un cupón válido", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectionProblemsOpenTheWarningWithTheirFlag() {
        ShadowSettings.setAirplaneMode(true);
        Intent next = submit("DATOS2026");
        assertEquals(ConnectionWarningActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isAirplaneModeOn", false));
        // Airplane mode is turned back off so the next case sees only data off.
        ShadowSettings.setAirplaneMode(false);

        shadowOf(app.getSystemService(TelephonyManager.class)).setDataEnabled(false);
        next = submit("DATOS2026");
        assertEquals(ConnectionWarningActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes this fail unless the flag is present and false.
        assertFalse(next.getBooleanExtra("isCellularDataEnabled", true));

        // Wi-Fi is connected while data is still off, and the screen then sends
        // isCellularDataEnabled true.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        next = submit("DATOS2026");
        assertEquals(ConnectionWarningActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isCellularDataEnabled", false));
    }

    @Test
    public void linkedCouponGoesStraightToItsHome() {
        // Routing depends on the redeem type as well as the coupon type: a combo redeemed as
        // boton_emergencia goes to the emergency screen.
        Object[][] cases = {{ExtendedValidationActivity.CouponType.DATOS, "cupon", MainActivity.class},
                {ExtendedValidationActivity.CouponType.VOZ, "cupon", VozActivity.class},
                {ExtendedValidationActivity.CouponType.COMBO, "boton_emergencia", emergencyActivity.class}};
        for (Object[] c : cases) {
            // Each case writes the linked state and the type; a fresh screen then forwards on
            // creation without showing the form, and finishes.
            prefs("com.solravo").edit().putBoolean("isLinked", true).putBoolean("hasAPIExpiration", true)
                    .putInt("couponType", ((Enum<?>) c[0]).ordinal()).commit();
            prefs("MyPrefsFile").edit().putString("redeem_type", (String) c[1]).commit();
            InsertCodeActivity entry = Robolectric.buildActivity(InsertCodeActivity.class).setup().get();
            assertEquals(((Class<?>) c[2]).getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
            assertTrue(entry.isFinishing());
        }
    }

    @Test
    public void pendingSuspensionUnlinksTheCouponAndTellsSoNextTime() {
        // The stored reply holds the VPN username, and that username names the coupon in the
        // suspend path.
        prefs("com.solravo").edit().putBoolean("isWaitingForSuspension", true).putBoolean("isLinked", true)
                .putString("jsonResponse", "{\"status\":\"true\",\"message\":\"\",\"data_vpn\":{\"username\":\"ENUSO2026\",\"password\":\"p\"}}")
                .commit();
        Robolectric.buildActivity(InsertCodeActivity.class).setup();
        // The flag clears only after the server answers the suspension. The coupon is then
        // unlinked, marked with API expiration, and its stored reply emptied.
        Wait.until(() -> !prefs("com.solravo").getBoolean("isWaitingForSuspension", true));
        assertTrue(AppTestRunner.server.requests().get(0).startsWith("POST /api/coupon/suspend/ENUSO2026"));
        assertFalse(prefs("com.solravo").getBoolean("isLinked", true));
        assertTrue(prefs("com.solravo").getBoolean("hasAPIExpiration", false));
        assertEquals("", prefs("com.solravo").getString("jsonResponse", null));

        // A later screen reports that outcome in a snackbar, and the 500 ms wait lets the snackbar
        // appear.
        InsertCodeActivity entry = Robolectric.buildActivity(InsertCodeActivity.class).setup().get();
        Wait.forMillis(500);
        assertEquals("El cupón se ha suspendido", snackbarText(entry.getWindow().getDecorView()));
    }

    @Test
    public void pendingSuspensionPollEndsWithTheScreen() throws Exception {
        // NADIE is not a known user, so the reply keeps the suspension pending and the screen
        // keeps polling.
        prefs("com.solravo").edit().putBoolean("isWaitingForSuspension", true)
                .putString("jsonResponse", "{\"status\":\"true\",\"message\":\"\",\"data_vpn\":{\"username\":\"NADIE\",\"password\":\"p\"}}")
                .commit();
        ActivityController<InsertCodeActivity> entry = Robolectric.buildActivity(InsertCodeActivity.class).setup();
        Wait.until(() -> AppTestRunner.server.requests().size() == 1); // "Usuario no encontrado": still pending
        // Destroying the screen must stop the poll: after about 10.5 s in total, no second request
        // has arrived.
        entry.pause().stop().destroy();
        Wait.forMillis(9000);
        Thread.sleep(1500); // a request the poll would have sent reaches the stand-in
        assertEquals(1, AppTestRunner.server.requests().size());
    }

    /**
     * Walks the view tree depth first and returns the text of the first snackbar text view, or
     * null when there is none.
     */
    private static String snackbarText(View view) {
        if (view.getId() == R.id.snackbar_text) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = snackbarText(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }
}
