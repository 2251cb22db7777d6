/*
 * Tests VozActivity, the voice home. It checks the three-page pager kept in step with the tabs,
 * and how coupon type and campaign options change the menu, colours, bottom bars and emergency
 * button. It also covers the coupon-details and unlink dialogs, and ending a coupon by its hours
 * or by the campaign's last day. Tests open the home through VozStart, then read SharedPreferences
 * and the test server's request log. startedBy waits for the next started intent and consumes it,
 * so calling it again returns the start after that, and reset clears the shared log.
 */
package com.solravo.voz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.solravo.ExtendedValidationActivity.CouponType;
import com.solravo.InsertCodeActivity;
import com.solravo.MainActivity;
import com.solravo.emergencyContact.AddContactEmActivity;
import com.solravo.emergencyContact.emergencyActivity;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

import io.cordova.publifon.R;

@RunWith(AppTestRunner.class)
public class VozActivityTest {

    /**
     * Two files are used: "com.solravo" for the coupon and link state, and "CuponEnableDis" for
     * the keys read in these tests.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A prefix match, so the request body does not affect the result.
     */
    private static boolean requested(String start) {
        return AppTestRunner.server.requests().stream().anyMatch(r -> r.startsWith(start));
    }

    private static String startedBy(VozActivity voz) {
        // An activity start may be recorded only later, so the test waits for one before consuming
        // it.
        Wait.until(() -> shadowOf(voz).peekNextStartedActivity() != null);
        return shadowOf(voz).getNextStartedActivity().getComponent().getClassName();
    }

    @Before
    public void reset() {
        AppTestRunner.server.reset();
    }

    @Test
    public void voiceCouponOpensTheHomeWithThreeTabsInStep() {
        VozActivity voz = VozStart.open("VOZ2026", CouponType.VOZ, -1);
        ViewPager pager = voz.findViewById(R.id.container);
        TabLayout tabs = voz.findViewById(R.id.tabs);
        // Three pages, with the contacts page at index 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(VozStart.page(voz, HomeFragment.class));
        assertNotNull(VozStart.page(voz, DialFragment.class));
        tabs.getTabAt(2).select();
        Wait.until(() -> VozStart.page(voz, ContactFragment.class) != null);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        // Selecting tab 2 moved the pager and setting the pager to 1 selected tab 1, so the two
        // are linked both ways.
        assertEquals(1, tabs.getSelectedTabPosition());
        // Opening the home stores "VozActivity" under key "Acitivty" in CuponEnableDis.
        assertEquals("VozActivity", prefs("CuponEnableDis").getString("Acitivty", ""));
    }

    @Test
    public void voiceCouponKeepsTheAppColoursAndHasNoEmergencyButton() {
        VozActivity voz = VozStart.open("VOZ2026", CouponType.VOZ, -1);
        NavigationView menu = voz.findViewById(R.id.navigationViewMenu);
        // A plain voice coupon gets one menu header and no terms item, with the emergency item
        // hidden and the floating emergency button gone.
        assertEquals(1, menu.getHeaderCount());
        assertNull(menu.getMenu().findItem(R.id.terms_cond));
        assertFalse(menu.getMenu().findItem(R.id.contact_emergency).isVisible());
        assertEquals(View.GONE, voz.findViewById(R.id.Flotemergency).getVisibility());
    }

    @Test
    public void comboCouponTakesTheCampaignColoursAndLinksToData() {
        VozActivity voz = VozStart.open("COMBO2026", CouponType.COMBO, 13);
        TabLayout tabs = voz.findViewById(R.id.tabs);
        // A combo coupon of group 13 gives the tabs the campaign's colour and shows the data
        // bottom bar.
        assertEquals(0xFF0D47A1, ((ColorDrawable) tabs.getBackground()).getColor());
        assertEquals(View.GONE, voz.findViewById(R.id.Flotemergency).getVisibility());
        assertEquals(View.VISIBLE, voz.findViewById(R.id.bottomAppBar_DC).getVisibility());
        NavigationView menu = voz.findViewById(R.id.navigationViewMenu);
        assertNotNull(menu.getMenu().findItem(R.id.terms_cond));
        BottomNavigationView bottom = voz.findViewById(R.id.bottom_navigation_DA);
        // performIdentifierAction runs the item's handler as a tap would, and mobile_data must
        // start MainActivity.
        bottom.getMenu().performIdentifierAction(R.id.mobile_data, 0);
        assertEquals(MainActivity.class.getName(), startedBy(voz));
    }

    @Test
    public void couponDetailsShowCodeRedemptionAndExpiry() {
        VozActivity voz = VozStart.open("VOZ2026", CouponType.VOZ, -1);
        NavigationView menu = voz.findViewById(R.id.navigationViewMenu);
        menu.getMenu().performIdentifierAction(R.id.couponDetails, 0);
        Dialog details = ShadowDialog.getLatestDialog();
        // The dialog uses the same stored timestamp. Expiry is that plus 48 hours, and only the
        // day part is compared, because the lines go on after it.
        long redeemed = prefs("com.solravo").getLong("redemptionTimestamp", 0);
        SimpleDateFormat day = new SimpleDateFormat("d 'de' MMMM 'de' yyyy", new Locale("es", "ES"));
        assertEquals("Código: VOZ2026", ((TextView) details.findViewById(R.id.couponCodeTextView)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.redemptionDateTextview)).getText().toString()
                .startsWith("Fecha de canje: " + day.format(redeemed)));
        assertTrue(((TextView) details.findViewById(R.id.expireDateTextView)).getText().toString()
                .startsWith("Fecha de expiración: " + day.format(redeemed + 48 * 3600_000L)));
        // Time left depends on the clock, so only the fixed prefix is checked.
        assertTrue(((TextView) details.findViewById(R.id.timeLeftTextView)).getText().toString().startsWith("Tiempo restante: Te quedan "));
    }

    @Test
    public void unlinkSuspendsTheCouponAndReturnsToCouponEntry() {
        VozActivity voz = VozStart.open("VOZ2026", CouponType.VOZ, -1);
        NavigationView menu = voz.findViewById(R.id.navigationViewMenu);
        menu.getMenu().performIdentifierAction(R.id.unlinkCoupon, 0);
        // Accepting the confirmation suspends the coupon on the server by its code, clears
        // isLinked and CuponEnableDis, and returns to InsertCodeActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.acceptUnlinkUserButton).performClick();
        assertEquals(InsertCodeActivity.class.getName(), startedBy(voz));
        assertTrue(requested("POST /api/coupon/suspend/VOZ2026"));
        assertFalse(prefs("com.solravo").getBoolean("isLinked", true));
        assertFalse(prefs("CuponEnableDis").getBoolean("CuponEnableDis", true));
    }

    @Test
    public void emergencyCouponOffersEmergencyContactsAndTheEmergencyButton() {
        // A combo coupon of group 19, redeemed with the boton_emergencia option.
        VozStart.redeem("EMERGENCIA2026", CouponType.COMBO, 19, "boton_emergencia");
        // the emergency screen's phone tab opens the voice home with no extras
        VozActivity voz = Robolectric.buildActivity(VozActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VozActivity.class)).setup().get();
        // With no extras in the intent the home shows the bottom_navigation bar.
        assertEquals(View.VISIBLE, voz.findViewById(R.id.bottom_navigation).getVisibility());
        NavigationView menu = voz.findViewById(R.id.navigationViewMenu);
        assertTrue(menu.getMenu().findItem(R.id.contact_emergency).isVisible());
        menu.getMenu().performIdentifierAction(R.id.contact_emergency, 0);
        // The emergency-contact item starts AddContactEmActivity. startedBy consumes that start,
        // so the next check sees only the button's start.
        assertEquals(AddContactEmActivity.class.getName(), startedBy(voz));
        View emergency = voz.findViewById(R.id.Flotemergency);
        assertEquals(View.VISIBLE, emergency.getVisibility());
        emergency.performClick();
        assertEquals(emergencyActivity.class.getName(), startedBy(voz));
        // The emergency button starts emergencyActivity and finishes the home.
        assertTrue(voz.isFinishing());
    }

    @Test
    public void voiceCouponOfAnEmergencyCampaignOpensWithThePlainMenu() {
        VozStart.redeem("VOZ2026", CouponType.VOZ, -1, "boton_emergencia");
        VozActivity voz = Robolectric.buildActivity(VozActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VozActivity.class)).setup().get();
        // The same option on a plain voice coupon also shows bottom_navigation but keeps the
        // single-header menu.
        assertEquals(View.VISIBLE, voz.findViewById(R.id.bottom_navigation).getVisibility());
        assertEquals(1, ((NavigationView) voz.findViewById(R.id.navigationViewMenu)).getHeaderCount());
    }

    @Test
    public void couponPastItsHoursLogsOut() {
        Intent success = VozStart.redeem("VOZ2026", CouponType.VOZ, -1);
        // redeemed 49 hours ago: past the coupon's 48 hours
        prefs("com.solravo").edit().putLong("redemptionTimestamp", System.currentTimeMillis() - 49 * 3600_000L).commit();
        VozActivity voz = VozStart.home(success).get();
        // An over-age coupon makes the home send an expire request, clear isLinked and go back to
        // coupon entry.
        assertEquals(InsertCodeActivity.class.getName(), startedBy(voz));
        assertTrue(requested("POST /api/coupon/expire/"));
        assertFalse(prefs("com.solravo").getBoolean("isLinked", true));
    }

    @Test
    public void couponLifeEndsAtTheEndOfTheCampaignsLastDay() {
        VozStart.redeem("VOZ2026", CouponType.VOZ, -1);
        Context app = RuntimeEnvironment.getApplication();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // EndingDate is yyyy-MM-dd. Today's date passes, so the coupon lives through that whole
        // day, and yesterday's date fails.
        prefs("com.solravo").edit().putString("EndingDate", iso.format(System.currentTimeMillis())).commit();
        // checkCouponLife is static and only needs a Context, so no activity is built for these
        // checks.
        assertTrue(VozActivity.checkCouponLife(app));
        prefs("com.solravo").edit().putString("EndingDate", iso.format(System.currentTimeMillis() - 24 * 3600_000L)).commit();
        assertFalse(VozActivity.checkCouponLife(app));
    }
}
