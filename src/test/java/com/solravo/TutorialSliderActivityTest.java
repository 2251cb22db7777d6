/*
 * Walks the three-page tutorial slider and checks where the button on its last page leads: to the
 * terms on a first run, or to the redemption choice once hasAcceptedTerms is set in "com.solravo".
 * Pages are looked up by their title text, because the pager's children are only the pages it has
 * built and are not indexed by position. The static tutorialSliderActivity reference is cleared
 * after each test so the next one does not see an old activity.
 */
package com.solravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solravo.publifon3.RedemptionSelectionActivity;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.cordova.publifon.R;

@RunWith(AppTestRunner.class)
public class TutorialSliderActivityTest {

    @After
    public void clearStatics() {
        TutorialSliderActivity.tutorialSliderActivity = null;
    }

    /** The tutorial as the splash opens it, turned to its last page; returns that page's button. */
    private View lastPageButton(TutorialSliderActivity tutorial) {
        ViewPager pager = tutorial.findViewById(R.id.slider_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The button is hidden on the first page; only the last page shows it.
        assertEquals(View.INVISIBLE, page(pager, "¡Bienvenido a Publifon!").findViewById(R.id.slider_button).getVisibility());
        // Jumps straight to the last page without scrolling; the zero wait lets the pager build
        // it, and the second page, kept as its neighbour, can still be found.
        pager.setCurrentItem(2, false);
        Wait.forMillis(0);
        assertEquals(View.INVISIBLE, page(pager, "Antes de canjear tu cupón, ¡Recuerda apagar tu Wi-Fi!")
                .findViewById(R.id.slider_button).getVisibility());
        View button = page(pager, "¡Selecciona tu modalidad!").findViewById(R.id.slider_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        return button;
    }

    private static View page(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.text_title)).getText().toString())) return page;
        }
        // Fails the test when no built page has that title, for example when the pager has not
        // created the requested page.
        throw new AssertionError("no page " + title);
    }

    @Test
    public void lastPageLeadsToTheTermsOnFirstRun() {
        TutorialSliderActivity tutorial = Robolectric.buildActivity(TutorialSliderActivity.class).setup().get();
        lastPageButton(tutorial).performClick();
        Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // IsFirstTime is set, as WebViewActivityTest also opens the terms.
        assertTrue(next.getBooleanExtra("IsFirstTime", false));
    }

    @Test
    public void lastPageLeadsToTheRedemptionChoiceOnceTermsAreAccepted() {
        // commit, not apply, so the flag is written before the activity reads it during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.solravo", Context.MODE_PRIVATE).edit()
                .putBoolean("hasAcceptedTerms", true).commit();
        TutorialSliderActivity tutorial = Robolectric.buildActivity(TutorialSliderActivity.class).setup().get();
        lastPageButton(tutorial).performClick();
        assertEquals(RedemptionSelectionActivity.class.getName(),
                shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
    }
}
