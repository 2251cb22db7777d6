/*
 * Provides the shared steps for the emergency tests. These cover redeeming a coupon through the
 * app's own screens, the two ways out of the onboarding, building the home screen once it has its
 * reply, and reading what was started or sent. Each step builds the next activity from the intent
 * the previous one started, which Robolectric records, so the route matches the app's. Steps that
 * wait on asynchronous replies poll with Wait.until, and request checks read
 * AppTestRunner.server's log as text.
 */
package com.solravo.emergencyContact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solravo.ExtendedValidationActivity;
import com.solravo.ValidateActivity;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Redeem;
import com.solravo.testutil.Wait;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.cordova.publifon.R;

/** Redeems an emergency coupon against the backend stand-in the way the app does, up to SuccessActivity. */
final class EmergencyStart {
    private EmergencyStart() {
    }

    /**
     * Coupon typed (InsertCodeActivity's CUPON write and extra) -> ExtendedValidationActivity (phone,
     * the one package) -> ValidateActivity with its extras and a GPS fix -> SuccessActivity, whose start
     * button gives the intent returned (SliderEmergency for a boton_emergencia coupon).
     */
    static Intent redeem(String code) {
        // The location grants let ValidateActivity take its GPS fix, and READ_CONTACTS lets the
        // picker load the phone book later.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS);
        // Does InsertCodeActivity's CUPON write by hand, since that screen is never built here.
        app.getSharedPreferences("CUPON", Context.MODE_PRIVATE).edit().putString("cupon", code).commit();

        Activity extended = Robolectric.buildActivity(ExtendedValidationActivity.class,
                new Intent(app, ExtendedValidationActivity.class).putExtra("couponValue", code)).setup().get();
        EditText phone = extended.findViewById(R.id.request_phone_number_include).findViewById(R.id.answerEditText);
        // The phone step shows only after the form loads, so typing waits for it.
        Wait.until(() -> extended.findViewById(R.id.request_phone_number).isShown());
        // The same number goes into both fields so that the next button moves on.
        phone.setText("5512345678");
        ((EditText) extended.findViewById(R.id.request_phone_number_include).findViewById(R.id.confirmEditText)).setText("5512345678");
        extended.findViewById(R.id.request_phone_number_include).findViewById(R.id.nextButton).performClick();
        Intent validate = shadowOf(extended).getNextStartedActivity();
        assertEquals(ValidateActivity.class.getName(), validate.getComponent().getClassName());

        Intent success = Redeem.success(Robolectric.buildActivity(ValidateActivity.class, validate).setup().get(), true);
        return Redeem.start(success);
    }

    /** The emergency screen as the onboarding's "Omitir" opens it. */
    static Intent skipOnboarding(String code) {
        // Works only if redeem returned a SliderEmergency intent, that is for a boton_emergencia
        // coupon.
        Activity slider = Robolectric.buildActivity(SliderEmergency.class, redeem(code)).setup().get();
        slider.findViewById(R.id.txtOmit).performClick();
        return shadowOf(slider).getNextStartedActivity();
    }

    /** Onboarding to its last page, "Finalizar", the named contacts picked and saved: the emergency screen it opens. */
    static Intent onboardWithContacts(String code, String... names) {
        Activity slider = Robolectric.buildActivity(SliderEmergency.class, redeem(code)).setup().get();
        // Three taps move from page 0 to page 3, where Finalizar is shown.
        for (int i = 0; i < 3; i++) slider.findViewById(R.id.txtNext).performClick();
        slider.findViewById(R.id.txtFinish).performClick();
        ActSelectContacts picker = Robolectric.buildActivity(ActSelectContacts.class, shadowOf(slider).getNextStartedActivity()).setup().get();
        // Each name is searched and starred on its own.
        for (String name : names) pick(picker, name);
        picker.findViewById(R.id.tvSave).performClick();
        // A one-element array lets the lambda store the intent it polls for, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // Saving starts the next screen only after the server answers, so the started intent is
        // polled for.
        Wait.until(() -> (next[0] = shadowOf(picker).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds the emergency screen and waits for the stand-in's attempts reply. */
    static emergencyActivity home(Intent intent) {
        emergencyActivity a = Robolectric.buildActivity(emergencyActivity.class, intent).setup().get();
        // A filled attempts text, or the disable layout shown when none are left, both mean the
        // attempts reply has arrived.
        Wait.until(() -> ((TextView) a.findViewById(R.id.txtnumIntentos)).getText().length() > 0
                || a.findViewById(R.id.LayoutDisableButton).getVisibility() == View.VISIBLE);
        return a;
    }

    /** The class name of the next screen the activity started, or null. */
    static String next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so the next call gives the
        // following one or null.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The stand-in's requests that start with the given "METHOD path", oldest first. */
    static List<String> requests(String start) {
        List<String> seen = new ArrayList<>();
        // A prefix match lets "POST /api/coupon/suspend/" match whatever follows the slash.
        for (String r : AppTestRunner.server.requests()) if (r.startsWith(start)) seen.add(r);
        return seen;
    }

    /** Finds the contact through the picker's search box and taps its check; returns its row. */
    static View pick(ActSelectContacts picker, String name) {
        RecyclerView list = picker.findViewById(R.id.rvContacts);
        // The adapter is set once contacts have been read.
        Wait.until(() -> list.getAdapter() != null);
        ((EditText) picker.findViewById(R.id.etSearch)).setText(name);
        View[] row = new View[1];
        Wait.until(() -> {
            Wait.forMillis(20);
            // An empty list means the filter has not bound yet; a wrong name in row 0 means the
            // old list is still showing.
            row[0] = list.getChildCount() == 0 ? null : list.getChildAt(0);
            return row[0] != null && name.equals(((TextView) row[0].findViewById(R.id.favoriteContactName)).getText().toString());
        });
        row[0].findViewById(R.id.ivFavorite).performClick();
        return row[0];
    }
}
