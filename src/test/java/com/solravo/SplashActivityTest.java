/*
 * Starts SplashActivity with the app's own launch intent and checks which screen it opens next.
 * Without data that happens after a delay. With a link as the intent's data it happens at once,
 * and the link's query picks the coupon check, the QR tutorial, the QR screen or a return to a
 * stored screen. Tests read the "com.solravo", "DynamicLink" and "CuponEnableDis" preferences
 * files to set up or inspect what the splash uses and stores.
 */
package com.solravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.solravo.emergencyContact.emergencyActivity;
import com.solravo.publifon3.QRActivity;
import com.solravo.publifon3.QRTutorialActivity;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Wait;
import com.solravo.voz.VozActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SplashActivityTest {

    private Intent launcher() {
        Context app = RuntimeEnvironment.getApplication();
        // The same intent a launcher sends, so the splash is started as the launcher entry would
        // start it.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private Intent startFromLauncher() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        // The two waits bracket the splash delay: nothing has started at 1900 ms and something has
        // by 2100 ms, so the delay falls between them.
        Wait.forMillis(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Wait.forMillis(200);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Android hands the link to the launcher activity as the intent's data. */
    private Intent openLink(String link) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher().setData(Uri.parse(link))).setup().get();
        // A zero wait runs only the tasks already due, so a link must be handled with no delay at
        // all and the splash must already be finishing.
        Wait.forMillis(0);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void newInstallOpensTheTutorialAfterTwoSeconds() {
        assertEquals(TutorialSliderActivity.class.getName(), startFromLauncher().getComponent().getClassName());
    }

    @Test
    public void linkedCouponOpensCouponEntry() {
        // With both flags set, the launch goes to coupon entry instead of the tutorial.
        prefs("com.solravo").edit().putBoolean("isLinked", true).putBoolean("hasAPIExpiration", true).commit();
        assertEquals(InsertCodeActivity.class.getName(), startFromLauncher().getComponent().getClassName());
    }

    @Test
    public void couponLinkOpensTheCouponCheck() {
        // The coupon link sits URL-encoded in the outer link's link parameter, so the splash must
        // decode it before it can find publifonCoupon.
        Intent next = openLink("https://links.example/?link=https%3A%2F%2Fcoupons.example%2F%3FpublifonCoupon%3DDATOS2026");
        assertEquals(ExtendedValidationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("DATOS2026", next.getStringExtra("couponValue"));
        assertTrue(next.getBooleanExtra("isFromSplash", false));
    }

    @Test
    public void registrationLinkOpensTheQrTutorialWithItsIds() {
        Intent next = openLink("https://coupons.example/?uniqueid=NUTRI001&phonenumber=5512345678");
        assertEquals(QRTutorialActivity.class.getName(), next.getComponent().getClassName());
        // The registration ids are checked in the DynamicLink preferences rather than as intent
        // extras.
        assertEquals("NUTRI001", prefs("DynamicLink").getString("uniqueid", null));
        assertEquals("5512345678", prefs("DynamicLink").getString("phonenumber", null));
    }

    @Test
    public void qrLinkOpensTheQrScreen() {
        String link = "https://coupons.example/?qr=QR-FORMA";
        Intent next = openLink(link);
        assertEquals(QRActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("QR-FORMA", next.getStringExtra("dynamic"));
        // For a QR link the whole link is kept in DynamicLink under deepLink, and the qr value is
        // passed as the dynamic extra.
        assertEquals(link, prefs("DynamicLink").getString("deepLink", null));
    }

    @Test
    public void linkDuringACouponFlowReturnsToTheStoredScreen() {
        String link = "https://coupons.example/?publifonCoupon=DATOS2026";
        SharedPreferences flow = prefs("CuponEnableDis");
        // Marks a coupon flow as in progress; the key spelled Acitivty names the screen a link
        // must return to, and secondDynamic records that a link arrived meanwhile.
        flow.edit().putBoolean("CuponEnableDis", true).putString("Acitivty", "VozActivity").commit();
        assertEquals(VozActivity.class.getName(), openLink(link).getComponent().getClassName());
        assertTrue(flow.getBoolean("secondDynamic", false));

        flow.edit().putString("Acitivty", "MainActivity").commit();
        assertEquals(MainActivity.class.getName(), openLink(link).getComponent().getClassName());

        // EmergencyBtnActive outranks the stored screen: the same link now goes to
        // emergencyActivity although Acitivty still says MainActivity.
        flow.edit().putBoolean("EmergencyBtnActive", true).commit();
        assertEquals(emergencyActivity.class.getName(), openLink(link).getComponent().getClassName());
    }
}
