/*
 * Serves a fixed contact list to the app under the contacts authority. register turns name and
 * number pairs into rows and installs the provider in Robolectric's resolver. query answers the
 * contacts URI with one row per contact, or the phone URI with one row per number, filtered by
 * contact id when arguments come. All other operations change nothing.
 */
package com.solravo.testutil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's phone book, the host's part: a ContactsContract provider holding the rows a test
 * gives it, answering the contacts and phone queries the app makes.
 */
public class PhoneBook extends ContentProvider {
    private final List<Object[]> phones = new ArrayList<>(); // contact_id, display_name, number

    /** Registers a phone book of (name, number) pairs; a repeated name is one contact with several numbers. */
    public static PhoneBook register(String... nameNumber) {
        PhoneBook book = new PhoneBook();
        List<String> names = new ArrayList<>();
        // Arguments come in pairs; an odd count reads past the end at i + 1 and throws.
        for (int i = 0; i < nameNumber.length; i += 2) {
            if (!names.contains(nameNumber[i])) names.add(nameNumber[i]);
            // Ids follow first appearance, not sorted order: pairs (B,1), (A,2), (B,3) give B id 1
            // and A id 2.
            book.phones.add(new Object[]{(long) names.indexOf(nameNumber[i]) + 1, nameNumber[i], nameNumber[i + 1]});
        }
        // The sort is stable, so a contact's numbers stay adjacent and in the given order, which
        // the contacts query relies on.
        book.phones.sort((a, b) -> ((String) a[1]).compareTo((String) b[1]));
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, book);
        return book;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        boolean contacts = uri.equals(ContactsContract.Contacts.CONTENT_URI);
        String[] all = contacts
                ? new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER}
                : new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL};
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : all);
        if (!contacts && !uri.equals(Phone.CONTENT_URI)) return cursor; // photos: none
        long last = -1;
        for (Object[] p : phones) {
            // Skips the repeat rows of a contact, which the sort placed right after its first row.
            if (contacts && p[0].equals(last)) continue;
            // Only args[0] matters, matched against the contact id for both URIs; the selection
            // text is never read.
            if (args != null && !String.valueOf(p[0]).equals(args[0])) continue;
            last = (long) p[0];
            MatrixCursor.RowBuilder row = cursor.newRow();
            // RowBuilder sets only the columns this cursor has, so one chain fills either
            // projection.
            row.add(ContactsContract.Contacts._ID, p[0]).add(Phone.CONTACT_ID, p[0]).add(Phone.DISPLAY_NAME, p[1])
                    .add(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1).add(Phone.NUMBER, p[2])
                    .add(Phone.TYPE, Phone.TYPE_MOBILE).add(Phone.LABEL, null);
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
