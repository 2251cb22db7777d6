/*
 * Exercises the emergency screen's bottom tabs, its side drawer and the unlink flow. setUp builds
 * a fresh home screen from a skipped onboarding. Its first start launches ActTutorialEmergency, so
 * most tests consume that intent with next first; the unlink test builds the tutorial instead so
 * that its seen flag gets set. Where the tabs lead depends on whether the screen came from
 * ActSendEmergencyLottie's return button, so the test reaches that state the same way. The
 * tutorial's timer is cancelled after every test so it cannot fire into the next one.
 */
package com.solravo.emergencyContact;

import static com.solravo.emergencyContact.EmergencyStart.home;
import static com.solravo.emergencyContact.EmergencyStart.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.solravo.AboutActivity;
import com.solravo.FaqsActivity;
import com.solravo.InsertCodeActivity;
import com.solravo.MainActivity;
import com.solravo.TermsCondsActivity;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Wait;
import com.solravo.voz.VozActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.blinkt.publifon_datos.ActBlockPhoneData;
import io.cordova.publifon.R;

/** Job 20: the emergency screen's bottom navigation, drawer and unlink. */
@RunWith(AppTestRunner.class)
public class EmergencyNavigationTest {
    private SharedPreferences prefs;
    private emergencyActivity home;

    @After
    public void stopTutorialTimer() {
        Wait.cancelTimer(ActTutorialEmergency.class);
    }

    @Before
    public void setUp() {
        AppTestRunner.server.reset();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        home = home(EmergencyStart.skipOnboarding("EMERGENCIA2026"));
    }

    /**
     * Selecting the item by id fires the view's selection listener, as a tap would.
     */
    private static void tab(Activity a, int item) {
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation_main)).setSelectedItemId(item);
    }

    /**
     * Runs the menu item's action directly, so the drawer need not be open for it.
     */
    private void drawer(int item) {
        ((NavigationView) home.findViewById(R.id.navigationViewMenus)).getMenu().performIdentifierAction(item, 0);
    }

    /** Runs the drawer's slide: frames drawn while the clock moves on. */
    private void settle() {
        // Needs a laid-out decor view, whose width and height size each frame's bitmap.
        View root = home.getWindow().getDecorView();
        // Ten 50 ms steps give 500 ms of clock, with a draw after each, for the drawer's slide to
        // complete.
        for (int i = 0; i < 10; i++) {
            Wait.forMillis(50);
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void tabsLeadToTheBlockScreenUntilAnAlertIsSentThenToDataAndCalls() {
        next(home); // the tutorial
        // Before any alert both tabs lead to the block screen, which records the chosen tab in
        // PhoneData.
        tab(home, R.id.mobile_data);
        assertEquals(ActBlockPhoneData.class.getName(), next(home));
        assertEquals("Data", prefs.getString("PhoneData", ""));
        tab(home, R.id.phone);
        assertEquals(ActBlockPhoneData.class.getName(), next(home));
        assertEquals("Phone", prefs.getString("PhoneData", ""));
        // The redirects to the block screen leave the home screen running.
        assertFalse(home.isFinishing());

        // after an alert (ActSendEmergencyLottie's return button)
        Activity done = Robolectric.buildActivity(ActSendEmergencyLottie.class).setup().get();
        done.findViewById(R.id.btnReturnEmergency).performClick();
        Intent back = shadowOf(done).getNextStartedActivity();
        // The return intent is kept so each tab can be tried on a fresh screen in the after-alert
        // state.
        emergencyActivity active = home(back);
        tab(active, R.id.mobile_data);
        assertEquals(MainActivity.class.getName(), next(active));
        // Going to data finishes the home screen, unlike the block redirect.
        assertTrue(active.isFinishing());
        active = home(back);
        tab(active, R.id.phone);
        assertEquals(VozActivity.class.getName(), next(active));
    }

    @Test
    public void drawerOpensItsScreensAndTheCouponDetails() {
        next(home); // the tutorial
        DrawerLayout layout = home.findViewById(R.id.drawerLayoutEmergency);
        // The menu icon opens the drawer; settle lets the slide run before visibility is read.
        home.findViewById(R.id.menuImageViews).performClick();
        settle();
        assertTrue(layout.isDrawerVisible(GravityCompat.START));

        drawer(R.id.couponDetails);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        // Only checks that the expiry text is filled, not what it says.
        assertNotEquals("", ((TextView) details.findViewById(R.id.expireDateTextView)).getText().toString());
        details.findViewById(R.id.acceptUserButton).performClick();
        drawer(R.id.closeMenu);
        settle();
        assertFalse(layout.isDrawerVisible(GravityCompat.START));

        // Parallel arrays: each drawer item at index i must start screens[i].
        int[] items = {R.id.tutorial, R.id.faqs, R.id.terms_cond, R.id.AcercaDe};
        Class<?>[] screens = {ActTutorialEmergency.class, FaqsActivity.class, TermsCondsActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer(items[i]);
            assertEquals(screens[i].getName(), next(home));
        }
    }

    @Test
    public void unlinkSuspendsTheCouponAndClearsTheEmergencyState() {
        // Building the tutorial from the intent home started sets its seen flag, which unlink must
        // then clear.
        Robolectric.buildActivity(ActTutorialEmergency.class, shadowOf(home).getNextStartedActivity()).setup();
        assertTrue(prefs.getBoolean("ActTutorialEmergency", false));
        drawer(R.id.unlinkCoupon);
        // Confirming sends the suspend request, and the screen finishes once it is done.
        ShadowDialog.getLatestDialog().findViewById(R.id.acceptUnlinkUserButton).performClick();
        Wait.until(() -> home.isFinishing());
        assertEquals(1, EmergencyStart.requests("POST /api/coupon/suspend/").size());
        assertEquals(InsertCodeActivity.class.getName(), next(home));
        Context app = RuntimeEnvironment.getApplication();
        // Defaults are true, so a missing key also fails; unlink must write false in all three
        // preference files.
        assertFalse(app.getSharedPreferences("com.solravo", Context.MODE_PRIVATE).getBoolean("isLinked", true));
        assertFalse(prefs.getBoolean("ActTutorialEmergency", true));
        assertFalse(app.getSharedPreferences("CuponEnableDis", Context.MODE_PRIVATE).getBoolean("CuponEnableDis", true));
    }
}
