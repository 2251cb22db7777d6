/*
 * Covers what a redeemed emergency coupon opens: SliderEmergency's four-page onboarding, its two
 * exits, and the tutorial overlay on the first home screen. setUp redeems a fresh coupon for each
 * test and keeps SuccessActivity's start intent. The first test pages to the end, follows
 * Finalizar into the picker, then takes the picker's "Después" straight to the home screen with no
 * contacts saved. The second follows Omitir, then shows that the tutorial opens only once and that
 * its arrow animations stop after it is destroyed.
 */
package com.solravo.emergencyContact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Wait;
import com.solravo.testutil.PhoneBook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import io.cordova.publifon.R;

/** Job 21: the onboarding SuccessActivity opens for a boton_emergencia coupon, its exits, and the tutorial overlay. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SliderEmergencyTest {
    private Intent slider;

    @After
    public void stopTutorialTimer() {
        Wait.cancelTimer(ActTutorialEmergency.class);
    }

    @Before
    public void redeem() {
        AppTestRunner.server.reset();
        slider = EmergencyStart.redeem("EMERGENCIA2026");
    }

    @Test
    public void successOpensOnboardingWhosePagesEndInTheContactPicker() {
        assertEquals(SliderEmergency.class.getName(), slider.getComponent().getClassName());
        SliderEmergency a = Robolectric.buildActivity(SliderEmergency.class, slider).setup().get();
        // Opening the onboarding sets this flag.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getBoolean("onbording", false));
        // Three taps move from page 0 to page 3.
        for (int page = 1; page <= 3; page++) a.findViewById(R.id.txtNext).performClick();
        assertEquals(3, ((ViewPager) a.findViewById(R.id.slide_view_pager)).getCurrentItem());
        // The fourth dot, index 3, takes the selected colour.
        assertEquals(a.getResources().getColor(R.color.item_selected),
                ((TextView) ((LinearLayout) a.findViewById(R.id.indicadores)).getChildAt(3)).getCurrentTextColor());
        // On the last page Next is removed while Omit is only hidden and keeps its space.
        assertEquals(View.GONE, a.findViewById(R.id.txtNext).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.txtOmit).getVisibility());
        a.findViewById(R.id.txtFinish).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(ActSelectContacts.class.getName(), picker.getComponent().getClassName());
        // This extra is what makes the picker show its Después button.
        assertTrue(picker.getBooleanExtra("showButtonDespues", false));
        assertTrue(a.isFinishing());

        // "Después" on the picker: to the emergency screen with nothing saved
        PhoneBook.register("Ana", "5512345678");
        ActSelectContacts p = Robolectric.buildActivity(ActSelectContacts.class, picker).setup().get();
        // Opened from the onboarding, the picker hides imageButton.
        assertEquals(View.GONE, p.findViewById(R.id.imageButton).getVisibility());
        p.findViewById(R.id.tvDespues).performClick();
        assertEquals(emergencyActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        // Después leaves saveContact unset.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getBoolean("saveContact", false));
    }

    @Test
    public void omitGoesToTheEmergencyScreenWhichShowsTheTutorialOnce() throws InterruptedException {
        SliderEmergency a = Robolectric.buildActivity(SliderEmergency.class, slider).setup().get();
        a.findViewById(R.id.txtOmit).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(emergencyActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(a.isFinishing());

        emergencyActivity first = Robolectric.buildActivity(emergencyActivity.class, home).setup().get();
        Intent tutorial = shadowOf(first).getNextStartedActivity();
        assertEquals(ActTutorialEmergency.class.getName(), tutorial.getComponent().getClassName());
        // Kept as a controller so the overlay can be driven through to destroy.
        ActivityController<ActTutorialEmergency> closing = Robolectric.buildActivity(ActTutorialEmergency.class, tutorial).setup();
        ActTutorialEmergency overlay = closing.get();
        overlay.findViewById(R.id.btnClose).performClick();
        assertTrue(overlay.isFinishing());
        // once closed its arrows blink no more
        closing.pause().stop().destroy();
        int[] arrows = {R.id.arrow_emergency, R.id.arrow_nav_comunication, R.id.arrow_btnemergency, R.id.arrow_em};
        // A 1 ms clock step runs the work queued by destroy before the old animations are cleared.
        Wait.forMillis(1);
        for (int id : arrows) shadowOf((View) overlay.findViewById(id)).clearAnimations();
        // Real time passes so that a timer not tied to the paused clock would have fired; the 1 ms
        // step after it runs anything such a timer posted.
        Thread.sleep(1700);
        Wait.forMillis(1);
        for (int id : arrows) assertTrue(shadowOf((View) overlay.findViewById(id)).getAnimations().isEmpty());
        // Same intent again; the tutorial shown once before must not start a second time.
        emergencyActivity second = Robolectric.buildActivity(emergencyActivity.class, home).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
