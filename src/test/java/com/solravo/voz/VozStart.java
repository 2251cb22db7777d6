package com.solravo.voz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solravo.MainActivity;
import com.solravo.SuccessActivity;
import com.solravo.ValidateActivity;
import com.solravo.testutil.PhoneBook;
import com.solravo.testutil.Wait;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import io.cordova.publifon.R;
import solravo.service.GPS_Service;

/**
 * The start of the voice jobs: a coupon redeemed against the backend stand-in through ValidateActivity, with
 * the extras ExtendedValidationActivity sends and the redeem_type its coupon check stores, then the voice home
 * opened by the success screen's start button.
 */
final class VozStart {
    static final int VOZ = 1, SELECCION_VOZ = 4, COMBO = 5; // CouponType ordinals

    private VozStart() {
    }

    static Intent redeem(String code, int couponType, int groupId) {
        return redeem(code, couponType, groupId, "cupon");
    }

    /** Redeems with location and contacts granted, an empty phone book and a GPS fix; returns the intent of the success screen. */
    static Intent redeem(String code, int couponType, int groupId, String redeemType) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("redeem_type", redeemType).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        PhoneBook.register();
        Intent intent = new Intent(app, ValidateActivity.class).putExtra("couponType", couponType)
                .putExtra("couponCode", code).putExtra("phoneNumber", "5512345678").putExtra("group_id", groupId);
        ValidateActivity validate = Robolectric.buildActivity(ValidateActivity.class, intent).setup().get();
        Robolectric.buildService(GPS_Service.class, shadowOf(app).getNextStartedService()).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.4326);
        fix.setLongitude(-99.1332);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        Wait.until(() -> shadowOf(validate).peekNextStartedActivity() != null);
        Intent success = shadowOf(validate).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
        return success;
    }

    /** The voice home as the success screen's start button opens it (a combo coupon: through the data home's phone item). */
    static ActivityController<VozActivity> home(Intent successIntent) {
        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class, successIntent).setup().get();
        success.findViewById(R.id.startButton).performClick();
        Intent voz = shadowOf(success).getNextStartedActivity();
        if (voz.getComponent().getClassName().equals(MainActivity.class.getName())) {
            MainActivity data = Robolectric.buildActivity(MainActivity.class, voz).setup().get();
            ((BottomNavigationView) data.findViewById(R.id.bottom_navigation)).getMenu().performIdentifierAction(R.id.phone, 0);
            voz = shadowOf(data).getNextStartedActivity();
        }
        assertEquals(VozActivity.class.getName(), voz.getComponent().getClassName());
        ActivityController<VozActivity> controller = Robolectric.buildActivity(VozActivity.class, voz).setup();
        Wait.until(() -> true);
        return controller;
    }

    static VozActivity open(String code, int couponType, int groupId) {
        return home(redeem(code, couponType, groupId)).get();
    }

    /** The list's row at that position, laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String row(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The message of the latest error dialog (VozWebServices'), or null. */
    static String error() {
        CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        return message == null || message.length() == 0 ? null : message.toString();
    }

    /** The pager's fragment of that class, once created. */
    static <T extends Fragment> T page(VozActivity voz, Class<T> type) {
        for (Fragment f : voz.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }
}
