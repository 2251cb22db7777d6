/*
 * Drives the call dialog from end to end under Robolectric. callDialog redeems a coupon, registers
 * a phone book and opens the voice home. It then moves the pager to the contacts page, taps the
 * single contact, and builds CallDialogActivity from the intent that tap started. call picks a
 * number row and presses call, and requests counts logged test-server requests that begin with a
 * prefix, so each test reads its outcome from what reached the server. That log is shared by every
 * test, which is why reset clears it before each one.
 */
package com.solravo.voz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import androidx.viewpager.widget.ViewPager;

import com.solravo.ExtendedValidationActivity.CouponType;
import com.solravo.InsertCodeActivity;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.PhoneBook;
import com.solravo.testutil.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import io.cordova.publifon.R;
import solravo.voz.RecentCallsModel;

@RunWith(AppTestRunner.class)
public class CallDialogActivityTest {

    /**
     * Logged entries are method, path, a space, then the form body, so the full entries checked
     * below append the body to this prefix.
     */
    private static final String CALL = "POST /v3_beta/secciones/POST_MakeCall.php ";

    /**
     * Counts logged requests starting with start. The log is only cleared in reset, so a count
     * taken mid-test includes every earlier matching request of the same test.
     */
    private static long requests(String start) {
        return AppTestRunner.server.requests().stream().filter(r -> r.startsWith(start)).count();
    }

    /** Redeems the coupon with this phone book and opens the call dialog by tapping the first contact. */
    private static CallDialogActivity callDialog(String code, CouponType couponType, int groupId, String... phoneBook) {
        // The phone book is registered before the home is built so the contacts page loads these
        // entries when it first queries them.
        Intent success = VozStart.redeem(code, couponType, groupId);
        PhoneBook.register(phoneBook);
        VozActivity voz = VozStart.home(success).get();
        ((ViewPager) voz.findViewById(R.id.container)).setCurrentItem(2);
        // The pager creates the contacts fragment after setCurrentItem, so the page is polled for
        // rather than read at once.
        Wait.until(() -> VozStart.page(voz, ContactFragment.class) != null);
        RecyclerView contacts = VozStart.page(voz, ContactFragment.class).getView().findViewById(R.id.contactRecycler);
        // Exactly one row is expected because the arguments are name and number pairs with one
        // name repeated, such as "Ana" twice. These become one contact with two numbers, which the
        // dialog then lists as rows 0 and 1.
        Wait.until(() -> contacts.getAdapter().getItemCount() == 1);
        VozStart.row(contacts, 0).performClick();
        // The tap only records the started intent on the shadow and launches nothing, so the
        // dialog is built from that intent and taken through setup.
        return Robolectric.buildActivity(CallDialogActivity.class, shadowOf(voz).getNextStartedActivity()).setup().get();
    }

    /** Picks the number on that row and presses call. */
    private static void call(CallDialogActivity dialog, int row) {
        VozStart.row(dialog.findViewById(R.id.phone_numbers), row).performClick();
        dialog.findViewById(R.id.call_button).performClick();
    }

    @Before
    public void reset() {
        AppTestRunner.server.reset();
    }

    @Test
    public void pickedNumberIsCalledAndKeptAsARecentCall() {
        CallDialogActivity dialog = callDialog("PAQUETES2026", CouponType.SELECCION_VOZ, 15,
                "Ana", "5512345678", "Ana", "0445587654321");
        assertEquals("Ana", ((TextView) dialog.findViewById(R.id.contact_name)).getText().toString());
        // Pressing call before any number row is picked must send nothing, so the call count is
        // still 0.
        dialog.findViewById(R.id.call_button).performClick();
        assertEquals(0, requests(CALL));
        // Row 1 is the second number, 0445587654321, and the request body shows it sent as
        // 5587654321, its last ten digits, together with the coordinates.
        call(dialog, 1);
        Wait.until(() -> requests(CALL) == 1);
        assertTrue(AppTestRunner.server.requests().contains(
                CALL + "coupon=PAQUETES2026&destinationNumber=5587654321&lat=19.4326&lng=-99.1332"));
        // The status text is in a separate dialog the activity shows, not in the activity's own
        // views, hence the latest ShadowDialog.
        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.call_status);
        Wait.until(() -> status.getText().toString().startsWith("Recibirás una llamada"));
        // Opens the Room database the app writes recent calls to, by its name.
        // allowMainThreadQueries lets the polled getAll run on the test thread.
        RecentCallsModel.CallDao calls = Room.databaseBuilder(RuntimeEnvironment.getApplication(),
                RecentCallsModel.RecentCallsDatabase.class, "database-name").allowMainThreadQueries().build().callDao();
        Wait.until(() -> calls.getAll().size() == 1);
        RecentCallsModel.Call recent = calls.getAll().get(0);
        // The stored call keeps the number as sent, not as dialed, along with the contact name and
        // the number's type.
        assertEquals("5587654321", recent.number);
        assertEquals("Ana", recent.contactName);
        assertEquals("Movil", recent.numberType);
        // After 15 seconds the dialog must be finishing on its own, with no further input.
        Wait.forMillis(15000);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void refusedCallsShowTheErrorAndAnExpiredCouponLogsOut() throws IOException {
        CallDialogActivity dialog = callDialog("COMBO2026", CouponType.COMBO, 13, "Luis", "12", "Luis", "5512345678");
        // Row 0 is the two-digit number 12, which the server refuses with the invalid-number
        // message read through VozStart.error.
        call(dialog, 0);
        Wait.until(() -> VozStart.error() != null);
        assertEquals("El número que has marcado es invalido favor de revisarlo", VozStart.error());
        // Refusing a number must not make the app expire the coupon.
        assertEquals(0, requests("POST /api/coupon/expire/"));

        // the coupon server expires the coupon
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        // The username stored at redemption addresses the expire endpoint, and posting it directly
        // leaves the server answering the next call as expired.
        String username = prefs.getString("username", "");
        HttpURLConnection expire = (HttpURLConnection) new URL(AppTestRunner.server.url() + "/api/coupon/expire/" + username).openConnection();
        expire.setRequestMethod("POST");
        assertEquals(200, expire.getResponseCode());
        // The baseline is taken after the direct post, so the final check counts only the one
        // expire request the app itself sends.
        long expiries = requests("POST /api/coupon/expire/" + username);
        // Row 1 is the valid number. The server now answers with the expiry message, and the app
        // must send its own expire request, start InsertCodeActivity and clear isLinked.
        call(dialog, 1);
        Wait.until(() -> String.valueOf(VozStart.error()).startsWith("Tu cupón expiró el "));
        Wait.until(() -> shadowOf(dialog).peekNextStartedActivity() != null);
        assertEquals(InsertCodeActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertEquals(expiries + 1, requests("POST /api/coupon/expire/" + username));
        assertFalse(prefs.getBoolean("isLinked", true));
    }
}
