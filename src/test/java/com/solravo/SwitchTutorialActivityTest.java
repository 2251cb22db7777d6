/*
 * Opens SwitchTutorialActivity with the isFromTutorialActivity extra set, as the data home's menu
 * opens it, and checks that its back text reads as a close link and that tapping it finishes the
 * screen.
 */
package com.solravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.solravo.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.cordova.publifon.R;

@RunWith(AppTestRunner.class)
public class SwitchTutorialActivityTest {

    @Test
    public void tutorialFromTheDataHomeClosesOnItsLink() {
        // as the data home's menu opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwitchTutorialActivity.class)
                .putExtra("isFromTutorialActivity", true);
        SwitchTutorialActivity tutorial = Robolectric.buildActivity(SwitchTutorialActivity.class, intent).setup().get();
        TextView close = tutorial.findViewById(R.id.backTextView);
        assertEquals("Has click aquí para cerrar", close.getText().toString());
        // Tapping the text view itself closes the screen; no result or next activity is expected.
        close.performClick();
        assertTrue(tutorial.isFinishing());
    }
}
