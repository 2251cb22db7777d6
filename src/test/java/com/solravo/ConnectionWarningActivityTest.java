/*
 * Opens the connection warning screen under Robolectric with each cause flag the entry screen may
 * send, then checks the resulting text and which checklist step is bold. The warning helper taps
 * accept first and expects the screen to finish, then reads the styled text of the title view.
 * bold looks for a bold StyleSpan that overlaps the searched phrase and starts at or before it.
 */
package com.solravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.solravo.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import io.cordova.publifon.R;

@RunWith(AppTestRunner.class)
public class ConnectionWarningActivityTest {

    private static final String CHECKLIST = "1.- Activa tus datos móviles\n2.- Apaga tu Wi-Fi\n3.- No actives el modo avión";

    /** The warning as coupon entry opens it: isAirplaneModeOn, else isCellularDataEnabled (Wi-Fi on: true, data off: false). */
    private Spanned warning(String flag, boolean value) {
        ConnectionWarningActivity warning = Robolectric.buildActivity(ConnectionWarningActivity.class,
                new Intent().putExtra(flag, value)).setup().get();
        warning.findViewById(R.id.accept_button).performClick();
        assertTrue(warning.isFinishing());
        return (Spanned) ((TextView) warning.findViewById(R.id.warning_connectivity_title_text_view)).getText();
    }

    private static boolean bold(Spanned text, String part) {
        // Only the first occurrence of the phrase is checked, and the phrase is assumed to be
        // present.
        int at = text.toString().indexOf(part);
        for (StyleSpan span : text.getSpans(at, at + part.length(), StyleSpan.class)) {
            // Requiring the span to start no later than the phrase rejects a bold span that begins
            // partway into it, such as one that covers only a following line.
            if (span.getStyle() == Typeface.BOLD && text.getSpanStart(span) <= at) return true;
        }
        return false;
    }

    @Test
    public void eachCauseShowsItsAdvice() {
        Spanned airplane = warning("isAirplaneModeOn", true);
        assertEquals("!Upps¡, algo salió mal...\nRecuerda lo siguiente: \n" + CHECKLIST, airplane.toString());
        assertTrue(bold(airplane, "3.- No actives el modo avión"));
        assertFalse(bold(airplane, "1.- Activa tus datos móviles"));

        // With Wi-Fi on, the checklist is replaced by a signal and airplane-mode hint after a
        // blank line, so the whole text is compared.
        Spanned wifi = warning("isCellularDataEnabled", true);
        assertEquals("!Upps¡, algo salió mal...\nRecuerda lo siguiente: \n\n"
                + "Revisa que cuentes con señal telefónica y no tengas activado el modo avión.", wifi.toString());

        // data off: the checklist, its first step (turn data on) in bold
        Spanned dataOff = warning("isCellularDataEnabled", false);
        // Only the ending is checked here, so the heading is left free.
        assertTrue(dataOff.toString().endsWith(CHECKLIST));
        assertTrue(bold(dataOff, "1.- Activa tus datos móviles"));
        assertFalse(bold(dataOff, "3.- No actives el modo avión"));
    }
}
