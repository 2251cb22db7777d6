/*
 * Drives the voice home's navigation drawer after a coupon is redeemed and checks each screen it
 * starts: about, terms, FAQs and the tutorial. fromDrawer presses a drawer item and asserts that
 * the next started intent names the expected activity. It then builds that activity from the same
 * intent, so each screen gets the extras the voice home put there. A combo coupon and a voice
 * coupon differ in their FAQ counts. After each test, Wait.cancelTimer is called for the tutorial
 * class, and each test starts from a reset test server.
 */
package com.solravo.voz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.navigation.NavigationView;
import com.solravo.AboutActivity;
import com.solravo.ExtendedValidationActivity.CouponType;
import com.solravo.FaqsActivity;
import com.solravo.TermsCondsActivity;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

import io.cordova.publifon.R;

@RunWith(AppTestRunner.class)
public class VozMenusTest {

    /** Picks the drawer item and opens the screen it starts. */
    private static <T extends Activity> ActivityController<T> fromDrawer(VozActivity voz, int item, Class<T> screen) {
        ((NavigationView) voz.findViewById(R.id.navigationViewMenu)).getMenu().performIdentifierAction(item, 0);
        // getNextStartedActivity removes the intent from the shadow's queue, so successive drawer
        // presses in one test each read the intent of their own press.
        Intent intent = shadowOf(voz).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume; the caller keeps the controller
        // when it must later stop the screen.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Throws if the id is missing from the screen or its view is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the shadow whose animation list the tutorial test reads and clears.
     */
    private static ShadowView arrow(Activity tutorial, int id) {
        View view = tutorial.findViewById(id);
        return shadowOf(view);
    }

    /** Idles the main looper for that long in real time, while the tutorial's timer runs. */
    private static void realTime(long millis) {
        // The deadline is fixed once, so the condition turns true only after millis of wall-clock
        // time; realTime(1800) returns no sooner than 1.8 s after the call.
        long end = System.currentTimeMillis() + millis;
        Wait.until(() -> System.currentTimeMillis() > end);
    }

    @After
    public void stopTutorialTimer() {
        Wait.cancelTimer(VozTutorialActivity.class);
    }

    @Before
    public void reset() {
        AppTestRunner.server.reset();
    }

    @Test
    public void comboMenusShowTheCampaignsTermsFaqsAndVersion() {
        // A combo coupon reaches the voice home through the data home's phone item, as
        // VozStart.home does.
        VozActivity voz = VozStart.open("COMBO2026", CouponType.COMBO, 13);
        AboutActivity about = fromDrawer(voz, R.id.AcercaDe, AboutActivity.class).get();
        assertEquals("1.1.98.P", text(about, R.id.app_version_textview));
        // The card's background is compared as one ARGB int taken from its default color state.
        assertEquals(0xFF0D47A1, ((CardView) about.findViewById(R.id.card)).getCardBackgroundColor().getDefaultColor());
        TermsCondsActivity terms = fromDrawer(voz, R.id.terms_cond, TermsCondsActivity.class).get();
        assertTrue(text(terms, R.id.terms_complete).contains("Promoción válida del 1 de enero de 2026 al 31 de diciembre de 2030"));
        FaqsActivity faqs = fromDrawer(voz, R.id.faqs, FaqsActivity.class).get();
        // 20 groups here against 11 for the voice coupon below, so the count shows which FAQ set
        // the screen loaded.
        assertEquals(20, ((ExpandableListView) faqs.findViewById(R.id.faqsExpandableListView)).getExpandableListAdapter().getGroupCount());
        // Accepting only finishes the screen; isFinishing turns true without the activity being
        // destroyed.
        faqs.findViewById(R.id.accept_button).performClick();
        assertTrue(faqs.isFinishing());
    }

    @Test
    public void voiceMenusShowVoiceFaqsAndTheTutorial() {
        VozActivity voz = VozStart.open("VOZ2026", CouponType.VOZ, -1);
        FaqsActivity faqs = fromDrawer(voz, R.id.faqs, FaqsActivity.class).get();
        assertEquals(11, ((ExpandableListView) faqs.findViewById(R.id.faqsExpandableListView)).getExpandableListAdapter().getGroupCount());
        assertEquals("1.1.98.P", text(fromDrawer(voz, R.id.AcercaDe, AboutActivity.class).get(), R.id.app_version_textview));

        // The controller is kept, unlike for the other screens, because the blinking check must
        // pause, stop and destroy the tutorial.
        ActivityController<VozTutorialActivity> controller = fromDrawer(voz, R.id.tutorial, VozTutorialActivity.class);
        VozTutorialActivity tutorial = controller.get();
        View rules = tutorial.findViewById(R.id.how_to_dial_image);
        // The title shows the dialing rules image, and tapping the image itself hides it again.
        tutorial.findViewById(R.id.dial_rules_title).performClick();
        assertEquals(View.VISIBLE, rules.getVisibility());
        rules.performClick();
        assertEquals(View.GONE, rules.getVisibility());
        // The check below expects exactly one animation, so the menu arrow must have started one
        // within this wait and no more.
        realTime(1800);
        assertEquals(1, arrow(tutorial, R.id.menuArrow).getAnimations().size());
        tutorial.findViewById(R.id.vozBackTextView).performClick();
        assertTrue(tutorial.isFinishing());
        // the blinking ends with the screen
        controller.pause().stop().destroy();
        int[] arrows = {R.id.menuArrow, R.id.dialArrow, R.id.contactsArrow};
        // Animations recorded before destroy are cleared, so anything found after the further 3200
        // ms must have started after the screen ended.
        for (int id : arrows) arrow(tutorial, id).clearAnimations();
        realTime(3200);
        for (int id : arrows) assertTrue(arrow(tutorial, id).getAnimations().isEmpty());
    }
}
