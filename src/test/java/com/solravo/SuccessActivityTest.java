/*
 * Checks SuccessActivity, the screen after a redeem, for each coupon type: the campaign background
 * and text colours, the sponsor message, the application rows of its list, and the home its start
 * button opens. Redeem.success builds the intent as the coupon check leaves it, and the campaign's
 * redeem_type can send an otherwise ordinary combo coupon to the emergency onboarding. The server
 * is reset first so each screen sees only its own redeem.
 */
package com.solravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solravo.ExtendedValidationActivity.CouponType;
import com.solravo.emergencyContact.SliderEmergency;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Redeem;
import com.solravo.voz.VozActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import io.cordova.publifon.R;

@RunWith(AppTestRunner.class)
public class SuccessActivityTest {

    @Before
    public void reset() {
        AppTestRunner.server.reset();
    }

    /** Redeems the coupon as the check left it (its campaign's redeem_type) and opens the success screen. */
    private SuccessActivity redeemed(CouponType type, String code, int groupId, String redeemType) {
        return Robolectric.buildActivity(SuccessActivity.class, Redeem.success(code, type, groupId, redeemType, true)).setup().get();
    }

    private static String text(SuccessActivity success, int id) {
        return ((TextView) success.findViewById(id)).getText().toString();
    }

    private static String row(SuccessActivity success, int position) {
        ListView list = success.findViewById(R.id.couponApplcationsListView);
        ListAdapter adapter = list.getAdapter();
        // getView with a null convertView builds a fresh row for the position, so a row can be
        // read even when the list has not laid it out.
        return ((TextView) adapter.getView(position, null, list).findViewById(R.id.serviceNameTextView)).getText().toString();
    }

    private static String started(SuccessActivity success) {
        // Start must both finish the success screen and launch the next home; the returned class
        // name tells which home it was.
        success.findViewById(R.id.startButton).performClick();
        assertTrue(success.isFinishing());
        return shadowOf(success).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void dataCouponIsShownInItsCampaignColoursAndStartsTheDataHome() {
        SuccessActivity success = redeemed(CouponType.DATOS, "DATOS2026", 11, "cupon");
        assertEquals(Color.parseColor("#0D47A1"),
                ((ColorDrawable) success.findViewById(R.id.activitySuccessConstraintLayout).getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) success.findViewById(R.id.sponsorMessageTextView)).getCurrentTextColor());
        assertEquals("Te regala datos ilimitados", text(success, R.id.sponsorMessageTextView));
        assertEquals("WhatsApp", row(success, 0));
        // couponIsActivated is already stored when the screen opens, before start is pressed.
        assertTrue(success.getSharedPreferences("com.solravo", Context.MODE_PRIVATE).getBoolean("couponIsActivated", false));
        assertEquals(MainActivity.class.getName(), started(success));
    }

    @Test
    public void comboCouponAddsFreeCalls() {
        SuccessActivity success = redeemed(CouponType.COMBO, "COMBO2026", 13, "cupon");
        assertEquals("Te regala datos ilimitados y llamadas gratis", text(success, R.id.sponsorMessageTextView));
        // For a combo, a Llamadas row comes before the data applications.
        assertEquals("Llamadas", row(success, 0));
        assertEquals("WhatsApp", row(success, 1));
        assertEquals(MainActivity.class.getName(), started(success));
    }

    @Test
    public void voiceCouponShowsFreeCallsAndStartsTheVoiceHome() {
        // A voice coupon is redeemed with group id -1 and gets a single Llamadas Gratis row.
        SuccessActivity success = redeemed(CouponType.VOZ, "VOZ2026", -1, "cupon");
        assertEquals("Te regala llamadas ilimitadas", text(success, R.id.sponsorMessageTextView));
        assertEquals(1, ((ListView) success.findViewById(R.id.couponApplcationsListView)).getAdapter().getCount());
        assertEquals("Llamadas Gratis", row(success, 0));
        assertEquals(VozActivity.class.getName(), started(success));
    }

    @Test
    public void emergencyCouponStartsTheEmergencyOnboarding() {
        // A combo coupon whose redeem_type is boton_emergencia opens SliderEmergency rather than
        // MainActivity, so the redeem type outranks the coupon type.
        SuccessActivity success = redeemed(CouponType.COMBO, "EMERGENCIA2026", 19, "boton_emergencia");
        assertEquals(SliderEmergency.class.getName(), started(success));
    }
}
