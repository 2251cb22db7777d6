/*
 * Exercises the dial page: keypad entry and backspace, the call button's local number checks, the
 * recent-calls list, and contact suggestions while typing. dial turns each character into a keypad
 * grid position and performs an item click with a view built by the grid's adapter. calls counts
 * logged call requests for coupon VOZ2026, so each test asserts on what reached the test server,
 * and reset clears that shared log before each test.
 */
package com.solravo.voz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.solravo.ExtendedValidationActivity.CouponType;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.PhoneBook;
import com.solravo.testutil.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.cordova.publifon.R;
import solravo.voz.Model.ContactModel;

@RunWith(AppTestRunner.class)
public class DialFragmentTest {

    /**
     * The prefix includes the coupon and the destinationNumber key, so only calls made with
     * VOZ2026 are counted, whatever number follows.
     */
    private static final String CALL = "POST /v3_beta/secciones/POST_MakeCall.php coupon=VOZ2026&destinationNumber=";

    private static long calls() {
        return AppTestRunner.server.requests().stream().filter(r -> r.startsWith(CALL)).count();
    }

    /** Taps the keypad keys, laid out 1-9, *, 0, #. */
    private static void dial(View page, String keys) {
        GridView grid = page.findViewById(R.id.numbersGrid);
        for (char key : keys.toCharArray()) {
            // The string's order is the grid order, for example '1' gives 0, '5' gives 4, '*'
            // gives 9, '0' gives 10 and '#' gives 11.
            int position = "123456789*0#".indexOf(key);
            // A null convertView makes the adapter build a fresh item view, and the position is
            // passed as the item id as well.
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        }
    }

    @Before
    public void reset() {
        AppTestRunner.server.reset();
    }

    @Test
    public void keypadCallsTheStandInAndListsRecentCallsNewestFirst() {
        View page = VozStart.page(VozStart.open("VOZ2026", CouponType.VOZ, -1), DialFragment.class).getView();
        TextView number = page.findViewById(R.id.phoneNumber);
        View backspace = page.findViewById(R.id.dialBackspace);
        GridView keypad = page.findViewById(R.id.numbersGrid);
        // Position 8 is the 9 key, whose letter label must read WXYZ.
        assertEquals("WXYZ", ((TextView) keypad.getAdapter().getView(8, null, keypad).findViewById(R.id.letters)).getText().toString());
        dial(page, "55123456789");
        backspace.performClick();
        // Eleven digits were typed and one backspace click removed only the last, leaving the ten
        // digits 5512345678.
        assertEquals("5512345678", number.getText().toString());
        page.findViewById(R.id.callFloatingButton).performClick();
        Wait.until(() -> calls() == 1);
        // The body shows 521 put before the ten digits, so 5512345678 is sent as 5215512345678,
        // together with the coordinates.
        assertTrue(AppTestRunner.server.requests().contains(CALL + "5215512345678&lat=19.4326&lng=-99.1332"));
        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.call_status);
        Wait.until(() -> status.getText().toString().startsWith("Recibirás una llamada"));

        // A long press clears the whole number, where a click removes one character.
        backspace.performLongClick();
        assertEquals("", number.getText().toString());
        dial(page, "5587654321");
        page.findViewById(R.id.callFloatingButton).performClick();
        // The field is cleared again so the list below shows recent calls, with the title
        // "Recientes". The second call, 5215587654321, is stored last and listed first.
        backspace.performLongClick();
        RecyclerView recents = page.findViewById(R.id.callsRecycler);
        Wait.until(() -> recents.getAdapter().getItemCount() == 2);
        assertEquals("5215587654321", VozStart.row(recents, 0, R.id.contactPhone));
        assertEquals("5215512345678", VozStart.row(recents, 1, R.id.contactPhone));
        assertEquals("Recientes", ((TextView) page.findViewById(R.id.dial_recycler_title)).getText().toString());
    }

    @Test
    public void numberChecksStopTheCallBeforeTheStandIn() {
        View page = VozStart.page(VozStart.open("VOZ2026", CouponType.VOZ, -1), DialFragment.class).getView();
        View call = page.findViewById(R.id.callFloatingButton);
        // With an empty field only a toast appears and no request is sent.
        call.performClick();
        assertEquals("Para llamar debes ingresar un número.", ShadowToast.getTextOfLatestToast());
        dial(page, "12");
        call.performClick();
        // Two digits trip the too-short check.
        assertEquals("El número ingresado es muy corto.", ShadowToast.getTextOfLatestToast());
        dial(page, "345");
        call.performClick();
        // Five digits, 12345, get the toast asking for ten digits, and calls() staying 0 proves
        // none of the three attempts reached the server.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("deberás de marcar a 10 dígitos"));
        assertEquals(0, calls());
        // keys without digits reach the stand-in, which refuses the number
        page.findViewById(R.id.dialBackspace).performLongClick();
        dial(page, "*#");
        call.performClick();
        Wait.until(() -> VozStart.error() != null);
        assertEquals("El número que has marcado es invalido favor de revisarlo", VozStart.error());
    }

    @Test
    public void typingSuggestsContactsByNumber() {
        Intent success = VozStart.redeem("VOZ2026", CouponType.VOZ, -1);
        PhoneBook.register("Ana", "5512345678", "Ana", "5512345679", "Beto", "5587654321");
        VozActivity voz = VozStart.home(success).get();
        View page = VozStart.page(voz, DialFragment.class).getView();
        RecyclerView suggestions = page.findViewById(R.id.contactRecyclerInclude);
        // Three entries under two names make two contacts, so with an empty field two suggestions
        // are shown.
        Wait.until(() -> suggestions.getAdapter().getItemCount() == 2);
        dial(page, "*");
        // A "*" matches no number, yet the title stays "Sugerencias" and the flipper shows child
        // 1.
        Wait.until(() -> suggestions.getAdapter().getItemCount() == 0);
        assertEquals("Sugerencias", ((TextView) page.findViewById(R.id.dial_recycler_title)).getText().toString());
        assertEquals(1, ((ViewFlipper) page.findViewById(R.id.dialViewFlipper)).getDisplayedChild());
        // Removes the "*" so the typed digits form a clean prefix.
        page.findViewById(R.id.dialBackspace).performClick();
        dial(page, "551234");
        // 551234 begins both of Ana's numbers but gives one row, because both numbers belong to
        // the one contact.
        Wait.until(() -> suggestions.getAdapter().getItemCount() == 1);
        assertEquals("Ana", VozStart.row(suggestions, 0, R.id.contactName));
        page.findViewById(R.id.dialBackspace).performLongClick();
        dial(page, "55876");
        Wait.until(() -> suggestions.getAdapter().getItemCount() == 1);
        // 55876 matches only Beto, and tapping his suggestion starts an intent carrying his
        // ContactModel under "contact".
        VozStart.row(suggestions, 0).performClick();
        ContactModel contact = shadowOf(voz).getNextStartedActivity().getParcelableExtra("contact");
        assertEquals("Beto", contact.name);
    }
}
