/*
 * Checks that the data home logs out in three cases and reaches the same end state, checked by
 * assertLoggedOut: an unlink from the drawer, an unlink whose suspension request fails, and a
 * reopen after the stored expiry date has passed. MainActivityTest.home supplies the home of a
 * redeemed data coupon, and prefs reads the com.solravo preferences the app writes. @Before resets
 * the test server so requests() holds only this test's requests. @After stops OpenVPN and clears
 * the static MainActivity.vpnSwitch, so a tunnel switched on in one test does not carry into the
 * next.
 */
package solravo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.material.navigation.NavigationView;
import com.solravo.ExtendedValidationActivity.CouponType;
import com.solravo.InsertCodeActivity;
import com.solravo.MainActivity;
import com.solravo.MainActivityTest;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.blinkt.publifon_datos.core.VPNLaunchHelper;
import de.blinkt.publifon_datos.core.VpnStatus;
import io.cordova.publifon.R;
import solravo.Utils.Utils;

/** Unlink and expiry from the data home (its refusal while the tunnel is up: MainActivityTest). */
@RunWith(AppTestRunner.class)
public class LogOutTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Made for each test instance from the running application, so each test reads the preferences
     * of its own application.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com.solravo", Context.MODE_PRIVATE);

    @Before
    public void reset() {
        AppTestRunner.server.reset();
    }

    @After
    public void disconnect() {
        VPNLaunchHelper.stopOpenVpn();
        MainActivity.vpnSwitch = null;
    }

    @Test
    public void unlinkSuspendsTheCouponAndReturnsToCouponEntry() {
        MainActivity activity = MainActivityTest.home("DATOS2026", CouponType.DATOS, 11);
        ((NavigationView) activity.findViewById(R.id.navigationViewMenu)).getMenu().performIdentifierAction(R.id.unlinkCoupon, 0);
        // The unlink item opens a confirmation dialog; getLatestDialog picks it, and its accept
        // button starts the unlink.
        ShadowDialog.getLatestDialog().findViewById(R.id.acceptUnlinkUserButton).performClick();

        assertLoggedOut(activity, "POST /api/coupon/suspend/DATOS2026", "se suspendió");
    }

    @Test
    public void suspensionTheBackendMissedIsFinishedByCouponEntry() {
        MainActivity activity = MainActivityTest.home("DATOS2026", CouponType.DATOS, 11);
        // SUSPEND_BASE_URL is static, so it is restored in finally; a failed step would otherwise
        // leave later tests sending suspensions to the failing address.
        String url = Utils.SUSPEND_BASE_URL;
        Utils.SUSPEND_BASE_URL = "http://127.0.0.1:1/api/coupon/suspend/";
        try {
            ((NavigationView) activity.findViewById(R.id.navigationViewMenu)).getMenu().performIdentifierAction(R.id.unlinkCoupon, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.acceptUnlinkUserButton).performClick();
            // The home must still start its next screen, showing that the unlink went ahead
            // although the suspension request failed.
            Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        } finally {
            Utils.SUSPEND_BASE_URL = url;
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InsertCodeActivity.class.getName(), next.getComponent().getClassName());
        // The pending flag stays true while isLinked is already false: the local logout did not
        // wait for the failed request.
        assertTrue(prefs.getBoolean("isWaitingForSuspension", false));
        assertFalse(prefs.getBoolean("isLinked", true));

        // the backend answers again: coupon entry's poll sends the suspension
        Robolectric.buildActivity(InsertCodeActivity.class, next).setup();
        Wait.until(() -> !prefs.getBoolean("isWaitingForSuspension", true));
        assertTrue(AppTestRunner.server.requests().stream().anyMatch(r -> r.startsWith("POST /api/coupon/suspend/DATOS2026")));
        // Both values must be empty strings rather than removed keys; a removed key would give the
        // null default here.
        assertEquals("", prefs.getString("jsonResponse", null));
        assertEquals("", prefs.getString("deviceToken", null));
    }

    @Test
    public void expiredCouponTurnsDataOffAndLogsOut() {
        MainActivity activity = MainActivityTest.home("DATOS2026", CouponType.DATOS, 11);
        // The tunnel is switched on first so the reopen must turn it off, and finishing the first
        // home makes the next build a fresh launch.
        MainActivityTest.switchOn(activity);
        activity.finish();
        // Past the coupon's hours the stored expiry is behind the clock.
        prefs.edit().putString("couponExpireDate", "1-enero-2026 00:00:00").commit();

        // Built without an intent; by the time setup returns, the VPN is already inactive, while
        // the logout's next screen is awaited in assertLoggedOut.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(VpnStatus.isVPNActive());
        assertLoggedOut(reopened, "POST /api/coupon/expire/DATOS2026", "expiró");
    }

    private void assertLoggedOut(MainActivity activity, String request, String notice) {
        // peek leaves the intent queued, so getNextStartedActivity can still take it below.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InsertCodeActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly NEW_TASK | CLEAR_TASK; any extra flag on the logout intent
        // fails this check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(activity.isFinishing());
        // startsWith lets the recorded request line carry more after the path.
        assertTrue(AppTestRunner.server.requests().stream().anyMatch(r -> r.startsWith(request)));
        assertFalse(prefs.getBoolean("isLinked", true));
        assertEquals("", prefs.getString("jsonResponse", null));
        // Coupon entry shows the notice for it once.
        assertEquals(notice, prefs.getString("expiredTime", null));
        // SplashActivity would otherwise send the next link back to the cleared coupon's home.
        assertFalse(app.getSharedPreferences("CuponEnableDis", Context.MODE_PRIVATE).getBoolean("CuponEnableDis", true));
        // Coupon entry built from the logout's intent must stay open rather than send the user
        // elsewhere at once.
        assertFalse(Robolectric.buildActivity(InsertCodeActivity.class, next).setup().get().isFinishing());
    }
}
