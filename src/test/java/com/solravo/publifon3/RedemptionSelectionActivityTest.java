/*
 * Checks that each of RedemptionSelectionActivity's three buttons starts its own screen:
 * InsertCodeActivity for a coupon code, QRActivity for a QR code and TicketSelectionActivity for a
 * ticket. The activity's static reference is cleared after the test so it does not reach the next
 * one.
 */
package com.solravo.publifon3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.solravo.InsertCodeActivity;
import com.solravo.publifon3.ticket.TicketSelectionActivity;
import com.solravo.testing.AppTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import io.cordova.publifon.R;

@RunWith(AppTestRunner.class)
public class RedemptionSelectionActivityTest {

    @After
    public void clearStatics() {
        RedemptionSelectionActivity.redemptionSelectionActivity = null;
    }

    @Test
    public void eachChoiceOpensItsScreen() {
        RedemptionSelectionActivity choice = Robolectric.buildActivity(RedemptionSelectionActivity.class).setup().get();
        int[] buttons = {R.id.couponCodeButton, R.id.qrCodeButton, R.id.ticketButton};
        Class<?>[] screens = {InsertCodeActivity.class, QRActivity.class, TicketSelectionActivity.class};
        // buttons and screens are parallel arrays; getNextStartedActivity consumes the intent it
        // returns, so each iteration sees only the start made by its own button.
        for (int i = 0; i < buttons.length; i++) {
            choice.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
