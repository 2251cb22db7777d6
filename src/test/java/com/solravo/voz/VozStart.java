/*
 * Helpers that bring a redeemed coupon to the voice home and then read that home's screens. redeem
 * prepares permissions and an empty phone book before Redeem.success; home follows the success
 * intent's start button and builds VozActivity from whatever intent that chain ends with; open
 * chains the two. row, error and page read a list row, the latest dialog's message and a pager
 * fragment once the home is built.
 */
package com.solravo.voz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solravo.ExtendedValidationActivity.CouponType;
import com.solravo.MainActivity;
import com.solravo.testutil.PhoneBook;
import com.solravo.testutil.Redeem;
import com.solravo.testutil.Wait;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import io.cordova.publifon.R;

/** The start of the voice jobs: a coupon redeemed (Redeem), then the voice home the success screen's start button opens. */
final class VozStart {
    private VozStart() {
    }

    static Intent redeem(String code, CouponType type, int groupId) {
        return redeem(code, type, groupId, "cupon");
    }

    /** Redeems with a GPS fix, contacts granted too and an empty phone book; returns the intent of the success screen. */
    static Intent redeem(String code, CouponType type, int groupId, String redeemType) {
        // Granted on the application's shadow, so every activity built afterwards sees both
        // contacts permissions as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        PhoneBook.register();
        return Redeem.success(code, type, groupId, redeemType, true);
    }

    /** The voice home as the success screen's start button opens it (a combo coupon: through the data home's phone item). */
    static ActivityController<VozActivity> home(Intent successIntent) {
        Intent voz = Redeem.start(successIntent);
        // When the start button leads to MainActivity, its bottom bar's phone item is pressed, and
        // the intent that starts replaces voz so VozActivity gets the extras the data home passed
        // on.
        if (voz.getComponent().getClassName().equals(MainActivity.class.getName())) {
            MainActivity data = Robolectric.buildActivity(MainActivity.class, voz).setup().get();
            ((BottomNavigationView) data.findViewById(R.id.bottom_navigation)).getMenu().performIdentifierAction(R.id.phone, 0);
            voz = shadowOf(data).getNextStartedActivity();
        }
        // Either path must end at VozActivity; any other screen fails here before a wrong activity
        // is built.
        assertEquals(VozActivity.class.getName(), voz.getComponent().getClassName());
        ActivityController<VozActivity> controller = Robolectric.buildActivity(VozActivity.class, voz).setup();
        Wait.until(() -> true);
        return controller;
    }

    static VozActivity open(String code, CouponType type, int groupId) {
        return home(redeem(code, type, groupId)).get();
    }

    /** The list's row at that position, laid out. */
    static View row(RecyclerView list, int position) {
        // A fixed 1000 by 2000 layout makes the list bind the rows that fit; for a position
        // outside that area findViewHolderForAdapterPosition gives null and the itemView access
        // throws.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String row(RecyclerView list, int position, int id) {
        // Lays the list out again on each call before reading the TextView with that id in the
        // row.
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The message of the latest error dialog (VozWebServices'), or null. */
    static String error() {
        CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        // An empty message counts as none, so callers compare with null both for no message and
        // for a blank one.
        return message == null || message.length() == 0 ? null : message.toString();
    }

    /** The pager's fragment of that class, once created. */
    static <T extends Fragment> T page(VozActivity voz, Class<T> type) {
        // isInstance matches subclasses too; the first match in the manager's order wins, and null
        // comes back before the pager has created that page.
        for (Fragment f : voz.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }
}
