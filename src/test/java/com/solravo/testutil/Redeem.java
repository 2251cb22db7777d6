/*
 * Drives the redeem flow in steps. validate opens ValidateActivity with the coupon extras, and fix
 * creates the GPS service it asked for and feeds a location. success waits for the success screen,
 * and start presses its start button. The five-argument success first grants location and stores
 * redeem_type, so the screen finds both when it is created.
 */
package com.solravo.testutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.solravo.ExtendedValidationActivity.CouponType;
import com.solravo.SuccessActivity;
import com.solravo.ValidateActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import io.cordova.publifon.R;
import solravo.service.GPS_Service;

/** A coupon redeemed against the backend stand-in through ValidateActivity, as the coupon check hands it over. */
public final class Redeem {
    public static final double LAT = 19.4326, LNG = -99.1332;

    private Redeem() {
    }

    /** ValidateActivity with the extras ExtendedValidationActivity sends (the phone 5512345678). */
    public static ValidateActivity validate(String code, CouponType type, int groupId) {
        // The coupon type travels as its enum ordinal, so the receiver must index the same
        // CouponType order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValidateActivity.class).putExtra("couponType", type.ordinal())
                .putExtra("couponCode", code).putExtra("phoneNumber", "5512345678").putExtra("group_id", groupId);
        // setup() takes the screen through create, start and resume, so whatever it starts on
        // opening is already queued.
        return Robolectric.buildActivity(ValidateActivity.class, intent).setup().get();
    }

    /** The host runs the GPS service the screen started and the device gets a fix at LAT, LNG. */
    public static ServiceController<GPS_Service> fix() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        // Fails unless the next started service is GPS_Service; that service is created with its
        // intent but given no start command.
        assertEquals(GPS_Service.class.getName(), service.getComponent().getClassName());
        ServiceController<GPS_Service> gps = Robolectric.buildService(GPS_Service.class, service).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The caller destroys the returned service once the redeem is over.
        return gps;
    }

    /** Location granted and the campaign's redeem_type stored as the check does; see {@link #success(ValidateActivity, boolean)}. */
    public static Intent success(String code, CouponType type, int groupId, String redeemType, boolean gps) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // commit() writes before returning, so the value is stored before validate creates the
        // screen.
        app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("redeem_type", redeemType).commit();
        return success(validate(code, type, groupId), gps);
    }

    /** Redeems with a GPS fix, or without one (gps false) by the 20 s fallback; returns the intent of the success screen. */
    public static Intent success(ValidateActivity validate, boolean gps) {
        ServiceController<GPS_Service> service = gps ? fix() : null;
        // Without a fix only the looper clock moves, and 20000 ms of delayed tasks run at once.
        if (!gps) Wait.forMillis(20000);
        // A one-element array, since the lambda below cannot assign a local variable.
        Intent[] success = new Intent[1];
        // Polls for up to 15 s of real time while background requests return, then fails.
        Wait.until(() -> (success[0] = shadowOf(validate).getNextStartedActivity()) != null);
        // The service lives until the success screen has started.
        if (service != null) service.destroy();
        assertEquals(SuccessActivity.class.getName(), success[0].getComponent().getClassName());
        return success[0];
    }

    /** The success screen's start button: the intent of the screen it opens. */
    public static Intent start(Intent success) {
        SuccessActivity screen = Robolectric.buildActivity(SuccessActivity.class, success).setup().get();
        screen.findViewById(R.id.startButton).performClick();
        // Null when the button starts nothing.
        return shadowOf(screen).getNextStartedActivity();
    }
}
