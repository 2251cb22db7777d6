/*
 * Drives the data home under Robolectric. Each test redeems a coupon through the Redeem helpers to
 * reach MainActivity, clicks the static vpnSwitch, and grants or refuses the VPN consent. It then
 * checks VpnStatus, what was written to the "com.solravo" preferences, the VPNTimerService start
 * and stop, and the toasts. The shared server is reset before each test so request checks see only
 * that test's calls. After each test the tunnel is stopped and the static switch is nulled,
 * because both outlive the activity. home and switchOn are public static so other tests can reach
 * the same state.
 */
package com.solravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.solravo.ExtendedValidationActivity.CouponType;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Redeem;
import com.solravo.testutil.Wait;
import com.solravo.voz.VozActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.blinkt.publifon_datos.VpnProfile;
import de.blinkt.publifon_datos.core.ProfileManager;
import de.blinkt.publifon_datos.core.VPNLaunchHelper;
import de.blinkt.publifon_datos.core.VpnStatus;
import io.cordova.publifon.R;
import solravo.Utils.Utils;
import solravo.service.VPNTimerService;

@RunWith(AppTestRunner.class)
public class MainActivityTest {
    /**
     * The preferences file MainActivity writes to; reading it after an action shows what was
     * stored, such as isSwitchChecked and miliseconds.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("com.solravo", Context.MODE_PRIVATE);

    @Before
    public void reset() {
        // Resets the server shared by all tests, so the anyMatch on the suspend POST cannot be
        // satisfied by an earlier test's request.
        AppTestRunner.server.reset();
    }

    @After
    public void disconnect() {
        // VpnStatus is process-wide, so a test ending with the switch on would start the next test
        // with isVPNActive already true.
        VPNLaunchHelper.stopOpenVpn();
        // vpnSwitch is static and still points at the previous activity's view; nulling it keeps a
        // later test from clicking a stale switch.
        MainActivity.vpnSwitch = null;
    }

    /** A coupon redeemed without a GPS fix (the 20 s fallback), then SuccessActivity's start: the data home. */
    public static MainActivity home(String code, CouponType type, int groupId) {
        // Redeem.success builds the success screen's intent without a GPS fix, and Redeem.start
        // returns what its start button launched; the assert pins that a data coupon leads to
        // MainActivity before that intent is used.
        Intent main = Redeem.start(Redeem.success(code, type, groupId, "cupon", false));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // setup runs the whole create-to-resume sequence, and the tests rely on vpnSwitch being
        // assigned once it returns.
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Turns the switch on and grants the VPN consent asked for with request 70. */
    public static void switchOn(MainActivity activity) {
        // The click does not connect at once: it makes the activity ask for VPN consent with
        // startActivityForResult, which the next line takes back.
        MainActivity.vpnSwitch.performClick();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Feeding RESULT_OK back for that same intent runs onActivityResult, which is where the
        // tunnel starts; the RESULT_CANCELED case is refusedVpnConsentTurnsTheSwitchBackOff.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
    }

    private Intent timerService() {
        // Scans every service start recorded on the application and returns the VPNTimerService
        // one, or null if the switch never started it; the alarm test reuses the intent to build
        // the service.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(VPNTimerService.class.getName())) return intent;
        }
        return null;
    }

    @Test
    public void switchStartsTheCouponsProfileAndTheTimerThenStopsThem() {
        MainActivity activity = home("DATOS2026", CouponType.DATOS, 11);
        // Taken before the click, so the miliseconds timestamp saved by switching on must be at or
        // after it.
        long before = System.currentTimeMillis();
        switchOn(activity);

        assertTrue(VpnStatus.isVPNActive());
        // The tunnel profile is stored under the constant Utils.CONST_UUID; its server, the coupon
        // code as username and the password saved in prefs come from the redeemed coupon.
        VpnProfile profile = ProfileManager.get(activity, Utils.CONST_UUID.toString());
        assertEquals("vpn1.backend.example", profile.mServerName);
        assertEquals("DATOS2026", profile.mUsername);
        assertEquals(prefs.getString("password", null), profile.mPassword);
        assertTrue(prefs.getBoolean("isSwitchChecked", false));
        assertTrue(prefs.getLong("miliseconds", 0) >= before);
        assertTrue(timerService() != null);
        assertEquals(Utils.VPN_SERVICE_ACTIVE, ((TextView) activity.findViewById(R.id.vpnStatusTextView)).getText().toString());

        // A second click is the off path: in the same pass it must stop the VPN, clear
        // isSwitchChecked and stop the timer service.
        MainActivity.vpnSwitch.performClick();
        assertFalse(VpnStatus.isVPNActive());
        assertFalse(prefs.getBoolean("isSwitchChecked", true));
        assertEquals(VPNTimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void refusedVpnConsentTurnsTheSwitchBackOff() {
        MainActivity activity = home("DATOS2026", CouponType.DATOS, 11);
        MainActivity.vpnSwitch.performClick();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Same consent request as switchOn, but refused; the switch must uncheck itself, the flag
        // must be cleared and the toast must ask for activation.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);

        assertFalse(VpnStatus.isVPNActive());
        assertFalse(MainActivity.vpnSwitch.isChecked());
        assertFalse(prefs.getBoolean("isSwitchChecked", true));
        assertEquals(Utils.NEED_TO_ACTIVATE_VPN, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tenMinuteAlarmTurnsTheSwitchAndTheVpnOff() throws Exception {
        MainActivity activity = home("DATOS2026", CouponType.DATOS, 11);
        switchOn(activity);
        // Robolectric only records service starts, so the service is built by hand from the
        // recorded intent; its startCommand is what schedules the alarm.
        Robolectric.buildService(VPNTimerService.class, timerService()).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is due ten minutes after switch-on: with miliseconds = T, the trigger is T +
        // 10 × 60 × 1000 = T + 600000 ms.
        assertEquals(prefs.getLong("miliseconds", 0) + 10 * 60 * 1000, alarm.getTriggerAtMs());

        // Sending the PendingIntent acts as the alarm going off. The switch-off that follows is
        // not immediate, hence the wait, and it also cancels the alarm, so the schedule ends
        // empty.
        alarm.operation.send();
        Wait.until(() -> !MainActivity.vpnSwitch.isChecked());
        assertFalse(VpnStatus.isVPNActive());
        assertFalse(prefs.getBoolean("isSwitchChecked", true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void unlinkIsRefusedWhileTheTunnelIsUp() {
        MainActivity activity = home("DATOS2026", CouponType.DATOS, 11);
        switchOn(activity);
        ((NavigationView) activity.findViewById(R.id.navigationViewMenu)).getMenu().performIdentifierAction(R.id.unlinkCoupon, 0);
        // The unlink dialog is opened from the drawer menu while the tunnel is still up.
        Button accept = ShadowDialog.getLatestDialog().findViewById(R.id.acceptUnlinkUserButton);
        accept.performClick();
        // With the VPN active, accepting only shows this toast: the dialog stays open and the
        // activity is not finished.
        assertEquals(Utils.TO_SUPEND_COUPON_DISABLE_VPN_CONNECTION, ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        // Turning the switch off first lets the same accept button go on to send the suspend
        // request and finish the activity.
        MainActivity.vpnSwitch.performClick();
        accept.performClick();
        Wait.until(activity::isFinishing);
        // Only the path prefix of the suspend call is matched; the rest of the recorded request is
        // not checked.
        assertTrue(AppTestRunner.server.requests().stream().anyMatch(r -> r.startsWith("POST /api/coupon/suspend/")));
    }

    @Test
    public void comboListsItsApplicationsAndItsPhoneTabTurnsDataOff() {
        MainActivity activity = home("COMBO2026", CouponType.COMBO, 13);
        ListView applications = activity.findViewById(R.id.applicationsListView);
        // The combo coupon lays out two application rows; the first must be WhatsApp with a
        // three-day duration.
        assertEquals(2, applications.getChildCount());
        assertEquals("WhatsApp", ((TextView) applications.getChildAt(0).findViewById(R.id.serviceNameTextView)).getText().toString());
        assertEquals("3 días", ((TextView) applications.getChildAt(0).findViewById(R.id.hoursTextView)).getText().toString());

        switchOn(activity);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.phone);
        assertFalse(VpnStatus.isVPNActive());
        assertEquals(Utils.FORCE_TURN_OFF_VPN, ShadowToast.getTextOfLatestToast());
        assertEquals(VozActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerOpensEachDestination() {
        MainActivity activity = home("DATOS2026", CouponType.DATOS, 11);
        // Opening the drawer animates, so the check needs a wait, a forced draw of the whole
        // window into an off-screen 480×800 bitmap, and another short wait before isDrawerOpen can
        // be true.
        activity.findViewById(R.id.hamburgerMenu).performClick();
        Wait.forMillis(1000);
        // The slide runs as the drawer is drawn.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        Wait.forMillis(100);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawerLayout)).isDrawerOpen(Gravity.START));

        NavigationView menu = activity.findViewById(R.id.navigationViewMenu);
        // The emergency contact entry stays hidden for a plain data coupon.
        assertFalse(menu.getMenu().findItem(R.id.contact_emergency).isVisible());
        // items and screens are parallel arrays: menu entry i must start screens[i], so a new
        // destination goes into both at the same index.
        int[] items = {R.id.tutorial, R.id.AcercaDe, R.id.faqs, R.id.terms_cond};
        Class<?>[] screens = {SwitchTutorialActivity.class, AboutActivity.class, FaqsActivity.class, TermsCondsActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        menu.getMenu().performIdentifierAction(R.id.couponDetails, 0);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        // Only the end of the dialog text is compared, and it must be the coupon code.
        assertTrue(((TextView) details.findViewById(R.id.couponCodeTextView)).getText().toString().endsWith("DATOS2026"));

        menu.getMenu().performIdentifierAction(R.id.unlinkCoupon, 0);
        // Only checks that the unlink dialog opens; accepting it is covered in
        // unlinkIsRefusedWhileTheTunnelIsUp.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.acceptUnlinkUserButton) != null);
    }
}
