/*
 * Covers the home page of the voice app: the campaign image loaded through Picasso from the test
 * server, the text giving the coupon's last valid moment, and the once-a-day check for a changed
 * image, kept in SharedPreferences. Before each test, reset clears the request log and sets
 * Picasso's static singleton to null, so the next Picasso use builds an instance for the current
 * environment. imageChecks counts the exact image-check request for coupon VOZ2026.
 */
package com.solravo.voz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import com.solravo.ExtendedValidationActivity.CouponType;
import com.solravo.testing.AppTestRunner;
import com.squareup.picasso.Picasso;
import com.solravo.testutil.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import io.cordova.publifon.R;

@RunWith(AppTestRunner.class)
public class HomeFragmentTest {

    /**
     * The whole logged entry, body included, compared with equals rather than as a prefix.
     */
    private static final String IMAGE_CHECK = "POST /v3_beta/secciones/POST_getImageFromCoupon.php CouponCode=VOZ2026";

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
    }

    private static long imageChecks() {
        return AppTestRunner.server.requests().stream().filter(IMAGE_CHECK::equals).count();
    }

    @Before
    public void reset() throws Exception {
        AppTestRunner.server.reset();
        // Picasso's singleton keeps the previous test's loopers: a new one for this test
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // The field is static, so the target object passed to set is null.
        singleton.set(null, null);
    }

    @Test
    public void homeShowsTheCampaignImageAndTheLastValidDay() {
        VozActivity voz = VozStart.open("VOZ2026", CouponType.VOZ, -1);
        HomeFragment home = VozStart.page(voz, HomeFragment.class);
        ImageView image = home.getView().findViewById(R.id.homeImage);
        // Picasso batches and retries on delayed handlers: the clock has to run
        Wait.until(() -> {
            // Each poll first waits 300 ms and only then looks at the drawable.
            Wait.forMillis(300);
            return image.getDrawable() != null;
        });
        // the density image of the campaign, so no fallback
        assertTrue(AppTestRunner.server.requests().contains("GET /v3_beta/secciones/home/2/android/mdpi.jpg "));
        assertFalse(AppTestRunner.server.requests().contains("GET /v3_beta/secciones/home/2/home.png "));
        // The last valid moment is the redemption time plus 48 hours, that is 48 × 3,600,000 =
        // 172,800,000 ms, formatted in Spanish with the time in hours.
        long until = prefs().getLong("redemptionTimestamp", 0) + 48 * 3600_000L;
        String text = ((TextView) home.getView().findViewById(R.id.expiration_date)).getText().toString();
        assertEquals("Cupón válido hasta el "
                + new SimpleDateFormat("d 'de' MMMM 'de' yyyy, HH:mm 'hrs'", new Locale("es", "ES")).format(until), text);
    }

    @Test
    public void imageIsCheckedOnceADayAndAChangedOneStored() {
        Intent success = VozStart.redeem("VOZ2026", CouponType.VOZ, -1);
        // the campaign's image has changed since it was redeemed
        prefs().edit().putString("HomeUrl", "2/anterior.png").commit();
        VozStart.home(success);
        // LastImageUpdate holds the day of the month of the last check. Once it equals today, the
        // check has run and replaced HomeUrl with the server's 2/home.png.
        Wait.until(() -> prefs().getInt("LastImageUpdate", -1) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        assertEquals("2/home.png", prefs().getString("HomeUrl", ""));
        assertEquals(1, imageChecks());
        // A second home opened the same day must not check again.
        VozActivity again = VozStart.home(success).get();
        assertNotNull(VozStart.page(again, HomeFragment.class).getView());
        // Polls until 500 ms of wall-clock time have passed, giving any second check time to be
        // sent before the count is read.
        long end = System.currentTimeMillis() + 500;
        Wait.until(() -> System.currentTimeMillis() > end);
        assertEquals(1, imageChecks());
    }
}
