/*
 * Checks the terms screen WebViewActivity. Its accept button is enabled only after the checkbox is
 * ticked. Accepting then either moves on and stores hasAcceptedTerms, or asks for the four
 * location and contacts permissions and stays. The from extra picks where accepting goes: none
 * leads to the redemption choice, qrTutorial to QR registration.
 */
package com.solravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.solravo.publifon3.QRFragmentsActivity;
import com.solravo.publifon3.RedemptionSelectionActivity;
import com.solravo.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import io.cordova.publifon.R;

@RunWith(AppTestRunner.class)
public class WebViewActivityTest {

    /**
     * The exact set and order the screen must request; the permission test compares the requested
     * array with this list element by element.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS};

    /** The terms as the tutorial's last page (or the QR tutorial, with "from") opens them, ticked and accepted. */
    private WebViewActivity accept(String from) {
        Intent intent = new Intent().putExtra("IsFirstTime", true);
        if (from != null) intent.putExtra("from", from);
        WebViewActivity terms = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        Button accept = terms.findViewById(R.id.accept_button);
        // The button starts disabled, so ticking the checkbox is the only way to enable it.
        assertFalse(accept.isEnabled());
        ((CheckBox) terms.findViewById(R.id.terms_cond)).setChecked(true);
        assertTrue(accept.isEnabled());
        accept.performClick();
        return terms;
    }

    private boolean termsAccepted() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.solravo", Context.MODE_PRIVATE)
                .getBoolean("hasAcceptedTerms", false);
    }

    @Test
    public void acceptingLeadsToTheRedemptionChoice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        WebViewActivity terms = accept(null);
        assertEquals(RedemptionSelectionActivity.class.getName(),
                shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(termsAccepted());
        assertTrue(terms.isFinishing());
    }

    @Test
    public void acceptingWithoutPermissionsAsksForThemAndStays() {
        // No permissions are granted here, so accepting must request all four and neither finish
        // nor store the flag.
        WebViewActivity terms = accept(null);
        assertEquals(Arrays.asList(PERMISSIONS),
                Arrays.asList(shadowOf(terms).getLastRequestedPermission().requestedPermissions));
        assertFalse(terms.isFinishing());
        assertFalse(termsAccepted());
    }

    @Test
    public void acceptingFromTheQrTutorialLeadsToRegistration() {
        // Permissions are not granted in this test, yet the QR path still moves on and stores the
        // flag, unlike the default path.
        WebViewActivity terms = accept("qrTutorial");
        assertEquals(QRFragmentsActivity.class.getName(),
                shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(termsAccepted());
    }
}
