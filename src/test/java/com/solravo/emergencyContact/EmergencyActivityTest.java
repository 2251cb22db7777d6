/*
 * Drives the emergency home screen under Robolectric, using the requests recorded by
 * AppTestRunner.server as proof of what the app sent. Each test clears the server and registers a
 * phone-book entry. It then gets a ready screen through EmergencyStart, which redeems the coupon,
 * passes the onboarding and waits in home for the attempts reply. Most tests call next to consume
 * the tutorial start before touching anything. The panic test sends raw touch events and moves the
 * clock forward to show that only a long enough hold sends the alert. It then checks the state
 * after the alert, and the end of that state once the stored time preference is rewound.
 */
package com.solravo.emergencyContact;

import static com.solravo.emergencyContact.EmergencyStart.home;
import static com.solravo.emergencyContact.EmergencyStart.next;
import static com.solravo.emergencyContact.EmergencyStart.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.PhoneBook;
import com.solravo.testutil.Redeem;
import com.solravo.testutil.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import io.cordova.publifon.R;

/** Job 20: the panic button, the attempts left and the help services, from a redeemed boton_emergencia coupon. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmergencyActivityTest {
    /**
     * Prefix matched by EmergencyStart.requests; each match is the whole recorded request text,
     * body included, so contains checks can inspect the payload.
     */
    private static final String SEND = "POST /api/emergency/send-message";

    @Before
    public void setUp() {
        // Clears the recorded requests so the counts below begin at zero for this test.
        AppTestRunner.server.reset();
        // onboardWithContacts finds "Ana" by name through the picker's search, so the entry must
        // exist before the picker loads.
        PhoneBook.register("Ana", "5512345678");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Both event times are the current uptime and the point (10, 10) falls inside the view; the
     * event goes straight to the view, so only its own touch handling runs.
     */
    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void holdingThePanicButtonSendsTheLocationAndLeavesTheScreenActive() {
        emergencyActivity home = home(EmergencyStart.onboardWithContacts("EMERGENCIA2026", "Ana"));
        next(home); // the tutorial
        assertEquals("3 usos disponibles", text(home, R.id.txtnumIntentos));
        View panic = home.findViewById(R.id.txtbtnPanic);

        // let go before the third second: nothing is sent
        touch(panic, MotionEvent.ACTION_DOWN);
        // 1500 ms is short of the required hold; the 3000 ms after release gives any delayed send
        // time to appear in the log.
        Wait.forMillis(1500);
        touch(panic, MotionEvent.ACTION_UP);
        Wait.forMillis(3000);
        assertEquals(0, requests(SEND).size());
        // a hold the system takes away (cancel) sends nothing either
        touch(panic, MotionEvent.ACTION_DOWN);
        Wait.forMillis(1500);
        touch(panic, MotionEvent.ACTION_CANCEL);
        Wait.forMillis(3000);
        // After a cancel the progress bar must be back at 0, not left partly filled.
        assertEquals(0, ((ProgressBar) home.findViewById(R.id.progressBar2)).getProgress());
        assertEquals(0, requests(SEND).size());

        touch(panic, MotionEvent.ACTION_DOWN);
        // No release follows; Wait.until then lets time run on until the screen finishes itself to
        // open ActSendEmergencyLottie.
        Wait.forMillis(2100);
        Wait.until(() -> home.isFinishing());
        assertEquals(ActSendEmergencyLottie.class.getName(), next(home));
        // The first send must carry the coupon code and the Redeem coordinates.
        String sent = requests(SEND).get(0);
        assertTrue(sent, sent.contains("\"EMERGENCIA2026\"") && sent.contains(String.valueOf(Redeem.LAT))
                && sent.contains(String.valueOf(Redeem.LNG)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no "Ocurrio un error"

        // Built with no intent only to reach its return button; the intent that button starts
        // opens the home screen in its after-alert state.
        Activity done = Robolectric.buildActivity(ActSendEmergencyLottie.class).setup().get();
        done.findViewById(R.id.btnReturnEmergency).performClick();
        emergencyActivity active = home(shadowOf(done).getNextStartedActivity());
        // One attempt is spent by the alert: 3 before it, 2 after.
        Wait.until(() -> text(active, R.id.txtnumIntentos).equals("2 usos disponibles"));
        assertEquals(View.GONE, active.findViewById(R.id.txtbtnPanic).getVisibility());
        assertEquals(View.VISIBLE, active.findViewById(R.id.lottieSend).getVisibility());
        assertEquals("Alerta enviada", text(active, R.id.txtPressButton));
        assertEquals("Ahora puedes hacer uso de llamadas y whatsapp por 2 hrs", text(active, R.id.txtAviso));

        // hours_activate (2 h) after the alert the button is back
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Moves the stored alert time back by 2 × 3600 × 1000 = 7,200,000 ms, so a new screen
        // finds the two-hour window over; a missing key counts as 0.
        prefs.edit().putLong("time", prefs.getLong("time", 0) - 2 * 3600 * 1000).commit();
        // A plain intent carries no extras from the return button, so the restored panic button
        // comes from the rewound preference.
        emergencyActivity later = home(new Intent(active, emergencyActivity.class));
        assertEquals(View.VISIBLE, later.findViewById(R.id.txtbtnPanic).getVisibility());
        assertEquals("Mantén presionado el botón", text(later, R.id.txtPressButton));
    }

    @Test
    public void noAttemptsLeftDisablesTheButton() {
        // A code that the assertions require to have no attempts left; next is never called
        // because the disabled screen is checked directly.
        emergencyActivity home = home(EmergencyStart.skipOnboarding("SINUSOS2026"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.LayoutDisableButton).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.linearLayout3).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.txtnumIntentos).getVisibility());
    }

    @Test
    public void withoutContactsThePanicButtonAsksForThem() {
        // skipOnboarding saves no contacts, so the press finds none.
        emergencyActivity home = home(EmergencyStart.skipOnboarding("EMERGENCIA2026"));
        next(home); // the tutorial
        // A DOWN alone raises the dialog; no hold is needed for this check.
        touch(home.findViewById(R.id.txtbtnPanic), MotionEvent.ACTION_DOWN);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Agrega al menos un contacto de emergencia", ((TextView) ask.findViewById(R.id.tvCustomAlertTitle)).getText().toString());
        // Waiting past the hold time shows that the press left pending while the dialog was open
        // sent nothing.
        Wait.forMillis(3000);
        assertEquals(0, requests(SEND).size());
        ask.findViewById(R.id.txtLlamar).performClick();
        assertEquals(AddContactEmActivity.class.getName(), next(home));
    }

    @Test
    public void helpServicesAreListedAndOneIsCalled() {
        emergencyActivity home = home(EmergencyStart.skipOnboarding("EMERGENCIA2026"));
        RecyclerView services = home.findViewById(R.id.recyclerViewButtons);
        // Each poll moves the clock 20 ms so the asynchronous services reply can bind all three
        // rows.
        Wait.until(() -> {
            Wait.forMillis(20);
            return services.getChildCount() == 3;
        });
        // The test uses row 1, so it depends on the order of the services list the server returns.
        assertEquals("Cruz Roja", ((TextView) services.getChildAt(1).findViewById(R.id.txtService)).getText().toString());
        services.getChildAt(1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("¿Seguro que quieres realizar una llamada a Cruz Roja?",
                ((TextView) confirm.findViewById(R.id.tvCustomAlertTitle)).getText().toString());
        confirm.findViewById(R.id.txtLlamar).performClick();
        // The call goes to a different path with a form-encoded body, hence the key=value checks.
        Wait.until(() -> requests("POST /v3_beta/secciones/POST_MakeCall.php").size() == 1);
        String call = requests("POST /v3_beta/secciones/POST_MakeCall.php").get(0);
        assertTrue(call, call.contains("coupon=EMERGENCIA2026") && call.contains("destinationNumber=065")
                && call.contains("lat=" + Redeem.LAT));

        // the list is kept: the next visit asks only for the attempts
        home(new Intent(home, emergencyActivity.class));
        assertEquals(1, requests("GET /api/emergency/services/109").size());
    }
}
