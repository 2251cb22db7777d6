/*
 * Checks that QRTutorialActivity's continue button opens WebViewActivity, passing the tutorial as
 * its caller, and finishes the tutorial, so it does not stay on the back stack.
 */
package com.solravo.publifon3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.solravo.WebViewActivity;
import com.solravo.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.cordova.publifon.R;

@RunWith(AppTestRunner.class)
public class QRTutorialActivityTest {

    @Test
    public void continueLeadsToTheTermsOfTheRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        QRTutorialActivity tutorial = Robolectric.buildActivity(QRTutorialActivity.class,
                new Intent(app, QRTutorialActivity.class).putExtra("value", "QR-TUTORIAL")).setup().get();
        tutorial.findViewById(R.id.continueButton).performClick();
        Intent terms = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        // WebViewActivity receives where it was opened from in the "from" extra, here with the
        // value qrTutorial.
        assertEquals("qrTutorial", terms.getStringExtra("from"));
        assertTrue(tutorial.isFinishing());
    }
}
