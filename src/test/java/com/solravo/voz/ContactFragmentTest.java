/*
 * Checks the contacts page of the voice home: listing and name search through the SearchView, how
 * a recycled row is rebound for a contact with a photo, and the placeholder row shown when
 * READ_CONTACTS is denied. contactsTab selects pager position 2 and polls until the fragment
 * exists before returning its view. reset clears the request log shared by all tests.
 */
package com.solravo.voz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solravo.ExtendedValidationActivity.CouponType;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.PhoneBook;
import com.solravo.testutil.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import io.cordova.publifon.R;
import solravo.voz.ContactRecyclerViewAdapter;
import solravo.voz.Model.ContactModel;
import solravo.voz.Model.MobileNumberModel;

@RunWith(AppTestRunner.class)
public class ContactFragmentTest {

    /** The Contacts tab of the voice home, with this phone book on the device. */
    private static View contactsTab(VozActivity voz) {
        ((ViewPager) voz.findViewById(R.id.container)).setCurrentItem(2);
        Wait.until(() -> VozStart.page(voz, ContactFragment.class) != null);
        return VozStart.page(voz, ContactFragment.class).getView();
    }

    @Before
    public void reset() {
        AppTestRunner.server.reset();
    }

    @Test
    public void phoneBookIsListedAndSearchedByName() {
        Intent success = VozStart.redeem("VOZ2026", CouponType.VOZ, -1);
        PhoneBook.register("Beto", "5587654321", "Ana", "5512345678", "Carla", "5511112222");
        VozActivity voz = VozStart.home(success).get();
        View tab = contactsTab(voz);
        RecyclerView list = tab.findViewById(R.id.contactRecycler);
        Wait.until(() -> list.getAdapter().getItemCount() == 3);
        // The contacts were registered as Beto, Ana, Carla, yet row 0 is Ana under the letter
        // header "A", so the list is sorted by name.
        assertEquals("Ana", VozStart.row(list, 0, R.id.contactName));
        assertEquals("A", VozStart.row(list, 0, R.id.tvLetterName));
        assertEquals("5512345678", VozStart.row(list, 0, R.id.contactPhone));
        SearchView search = tab.findViewById(R.id.contactSearch);
        // "et" leaves only Beto, so the filter matches text inside a name, not just at its start.
        // Passing false filters on text change without submitting.
        search.setQuery("et", false);
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Beto", VozStart.row(list, 0, R.id.contactName));
        search.setQuery("Car", true);
        // The wait also checks the name because the count is already 1 from the previous query.
        Wait.until(() -> list.getAdapter().getItemCount() == 1 && VozStart.row(list, 0, R.id.contactName).equals("Carla"));
        search.setQuery("", false);
        Wait.until(() -> list.getAdapter().getItemCount() == 3);
        // Row 1 in sorted order is Beto, and the tap puts his ContactModel into the started intent
        // under "contact".
        VozStart.row(list, 1).performClick();
        ContactModel contact = shadowOf(voz).getNextStartedActivity().getParcelableExtra("contact");
        assertEquals("Beto", contact.name);
        assertEquals("5587654321", contact.mobileNumber.get(0).getNumber());
    }

    @Test
    public void rowRecycledFromALetterShowsTheNextContactsPhoto() {
        VozActivity voz = VozStart.open("VOZ2026", CouponType.VOZ, -1);
        ArrayList<ContactModel> contacts = new ArrayList<>();
        // Both contacts get the same number, so the photo is the only difference between the two
        // binds.
        for (String name : new String[]{"Ana", "Beto"}) {
            ContactModel contact = new ContactModel();
            contact.name = name;
            contact.mobileNumber.add(new MobileNumberModel("5512345678", "Movil"));
            contacts.add(contact);
        }
        // Only Beto has a photo. Binding Ana and then Beto into the same holder imitates a
        // recycled row, so the state set for a contact without a photo must be undone when Beto is
        // bound.
        contacts.get(1).photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ContactRecyclerViewAdapter adapter = new ContactRecyclerViewAdapter(contacts, voz, voz);
        // The FrameLayout only serves as the parent for inflating the row layout; view type 0 is
        // the only one used.
        ContactRecyclerViewAdapter.ViewHolder row = adapter.createViewHolder(new FrameLayout(voz), 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.contactImage).getVisibility());
    }

    @Test
    public void withoutReadContactsThePlaceholderShows() {
        Intent success = VozStart.redeem("VOZ2026", CouponType.VOZ, -1);
        PhoneBook.register("Ana", "5512345678");
        // Permission is denied before the activity is built, so the fragment sees the denial when
        // it first loads.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        VozActivity voz = VozStart.home(success).get();
        RecyclerView list = contactsTab(voz).findViewById(R.id.contactRecycler);
        // Read without waiting: under the denial the list holds one placeholder row whose phone
        // reads "0" rather than Ana's number.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("0", VozStart.row(list, 0, R.id.contactPhone));
    }
}
