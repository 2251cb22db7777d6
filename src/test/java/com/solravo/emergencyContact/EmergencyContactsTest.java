/*
 * Checks how emergency contacts picked in ActSelectContacts reach both the set-phones request to
 * AppTestRunner.server and the emergencyContacts preference, and how EmergencyContactActivity
 * lists and removes them. Numbers stored with spaces, dashes, parentheses, dots or a +52 prefix
 * must be saved as their ten digits. The third test walks the whole route: from the drawer to
 * AddContactEmActivity, then to the contacts screen, then to the picker it starts. It hands the
 * picker's result back by hand through the contacts screen's controller, then removes contacts
 * through each row's popup menu.
 */
package com.solravo.emergencyContact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.PhoneBook;
import com.solravo.testutil.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.cordova.publifon.R;

/** Job 22: emergency contacts picked from the phone book, saved to the stand-in and the phone, listed and removed. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmergencyContactsTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        AppTestRunner.server.reset();
        // Six entries, one more than the five that are kept; the mixed number formats exercise the
        // digit stripping.
        PhoneBook.register("Ana", "+52 55 1234 5678", "Beto", "55-8765-4321", "Carla", "5511112222",
                "Dario", "5533334444", "Elena", "5555556666", "Fito", "5577778888");
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    /**
     * Each save sends the whole current list, so only the newest request is checked.
     */
    private static String lastSave() {
        List<String> saves = EmergencyStart.requests("POST /api/emergency/set-phones");
        return saves.get(saves.size() - 1);
    }

    /**
     * Moves the clock 20 ms first so pending adapter updates are laid out, then reads names in
     * child order; an empty list gives "".
     */
    private static String shown(Activity a) {
        RecyclerView list = a.findViewById(R.id.rvContacts);
        Wait.forMillis(20);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.favoriteContactName)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void onboardingSavesAtMostFiveContactsToTheServerAndThePhone() {
        Intent next = EmergencyStart.onboardWithContacts("EMERGENCIA2026", "Ana", "Beto", "Carla", "Dario", "Elena", "Fito");
        assertEquals(emergencyActivity.class.getName(), next.getComponent().getClassName());
        String saved = lastSave();
        // The optional space after the colon accepts either JSON spacing.
        assertTrue(saved, saved.matches(".*\"cupon_id\": ?109.*"));
        // Ana's "+52 55 1234 5678" must become 5512345678 and Beto's dashes must be dropped; Fito,
        // the sixth, is checked as absent below.
        for (String n : new String[]{"5512345678", "5587654321", "5511112222", "5533334444", "5555556666"}) {
            assertTrue(saved, saved.contains("\"" + n + "\""));
            assertTrue(prefs.getString("emergencyContacts", "").contains(n));
        }
        assertFalse(saved, saved.contains("5577778888"));
        assertTrue(prefs.getBoolean("saveContact", false));

        // the five listed, with no way to add a sixth
        prefs.edit().putBoolean("PhoneDataAddContact", true).commit();
        Activity list = Robolectric.buildActivity(EmergencyContactActivity.class).setup().get();
        assertEquals("Ana Beto Carla Dario Elena", shown(list));
        // At five contacts the add row is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.llAddContacts).getVisibility());
    }

    @Test
    public void aNumberWrittenWithParenthesesAndDotsIsSavedAsItsTenDigits() {
        // Added on top of setUp's six; with only Gabi picked, the save must be a one-element
        // array.
        PhoneBook.register("Gabi", "(55) 4444.3333");
        EmergencyStart.onboardWithContacts("EMERGENCIA2026", "Gabi");
        assertTrue(lastSave(), lastSave().contains("[\"5544443333\"]"));
        assertTrue(prefs.getString("emergencyContacts", "").contains("5544443333"));
    }

    @Test
    public void addFromTheContactsScreenThenRemoveOneButNeverTheLast() {
        emergencyActivity home = EmergencyStart.home(EmergencyStart.skipOnboarding("EMERGENCIA2026"));
        EmergencyStart.next(home); // the tutorial
        ((NavigationView) home.findViewById(R.id.navigationViewMenus)).getMenu().performIdentifierAction(R.id.contact_emergency, 0);
        Intent addIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(AddContactEmActivity.class.getName(), addIntent.getComponent().getClassName());
        Activity add = Robolectric.buildActivity(AddContactEmActivity.class, addIntent).setup().get();
        add.findViewById(R.id.btnAddContact).performClick();
        // Tapping add sets PhoneDataAddContact and closes the screen, which starts the contacts
        // screen read below.
        assertTrue(prefs.getBoolean("PhoneDataAddContact", false));
        assertTrue(add.isFinishing());

        ActivityController<EmergencyContactActivity> screen =
                Robolectric.buildActivity(EmergencyContactActivity.class, shadowOf(add).getNextStartedActivity()).setup();
        EmergencyContactActivity contacts = screen.get();
        // skipOnboarding saved no contacts, so the list starts empty.
        assertEquals("", shown(contacts));
        contacts.findViewById(R.id.llAddContacts).performClick();
        Intent pickIntent = shadowOf(contacts).getNextStartedActivity();
        // Paused and stopped as it would be behind the picker, so that restart and resume below
        // repeat its return.
        screen.pause().stop();
        ActSelectContacts picker = Robolectric.buildActivity(ActSelectContacts.class, pickIntent).setup().get();
        // Opened from the contacts screen, the picker offers no "Después" exit.
        assertEquals(View.GONE, picker.findViewById(R.id.tvDespues).getVisibility());
        EmergencyStart.pick(picker, "Beto");
        EmergencyStart.pick(picker, "Ana");
        picker.findViewById(R.id.tvSave).performClick();
        Wait.until(picker::isFinishing);
        screen.restart();
        // Robolectric does not pass results between activities, so the picker's result is
        // delivered by hand between restart and resume.
        shadowOf(contacts).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        screen.resume();
        // Listed as "Ana Beto" although Beto was picked first, so the list does not follow pick
        // order.
        assertEquals("Ana Beto", shown(contacts));
        assertTrue(lastSave().contains("5587654321"));

        // remove Ana: the stand-in keeps only Beto
        RecyclerView list = contacts.findViewById(R.id.rvContacts);
        // Row 0 is Ana; her star opens a popup whose first item removes the contact.
        list.getChildAt(0).findViewById(R.id.ivFavorite).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Quitar", menu.getMenu().getItem(0).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        // The save and the list refresh are both asynchronous, hence the two waits.
        Wait.until(() -> lastSave().contains("[\"5587654321\"]"));
        Wait.until(() -> shown(contacts).equals("Beto"));

        // the last one stays
        int requests = AppTestRunner.server.requests().size();
        list.getChildAt(0).findViewById(R.id.ivFavorite).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals("Tienes que tener al menos 1 contacto de emergencia.", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, AppTestRunner.server.requests().size());
        assertTrue(prefs.getString("emergencyContacts", "").contains("5587654321"));
    }
}
