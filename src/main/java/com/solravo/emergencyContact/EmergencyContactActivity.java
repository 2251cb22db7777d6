/*
 * Shows the user's saved emergency contacts from shared preferences and lets them add or remove
 * entries. On each onStart, and again after the contact picker returns, getEmergencyContacts
 * parses the JSON list stored under "emergencyContacts", rebuilds the RecyclerView and hides the
 * add row once five or more contacts are saved. Removal goes through showPopupMenu, which rewrites
 * the stored list and starts an EmergencyContactsAPI request. onRequestStarted then shows a
 * non-cancelable loading dialog, and onEmergencyContactsResult dismisses it and reloads. The
 * contacts field holds the last parsed list, and removal filters from it.
 */
package com.solravo.emergencyContact;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solravo.emergencyContact.ListAdapters.ListFavoriteContactsAdapter;
import com.solravo.emergencyContact.Models.FavoriteContact;
import com.solravo.emergencyContact.api.EmergencyContactsAPI;

import io.cordova.publifon.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EmergencyContactActivity extends AppCompatActivity implements ListFavoriteContactsAdapter.CallBack,
        EmergencyContactsAPI.OnEmergencyContactsResult {
    /**
     * Replaced wholesale by each successful parse in getEmergencyContacts; showPopupMenu reads it
     * to build the remaining list.
     */
    private List<FavoriteContact> contacts = new ArrayList<>();
    /**
     * Preferences file name also used by SliderEmergency, so both screens read and write the same
     * file.
     */
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";
    private LinearLayout llAddContacts;
    private Boolean suspendCoupon;
    /**
     * Set by onRequestStarted on the UI thread and dismissed in onEmergencyContactsResult; it is
     * null until the first request starts.
     */
    private AlertDialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_emergency_contact);

        // Kept so getEmergencyContacts can switch the add row's visibility.
        llAddContacts = findViewById(R.id.llAddContacts);
        findViewById(R.id.llAddContacts).setOnClickListener(v -> {
            Intent contacts = new Intent(EmergencyContactActivity.this, ActSelectContacts.class);
            // Request code 100 is not checked in onActivityResult, so any RESULT_OK result is
            // treated as a picker result.
            startActivityForResult(contacts, 100);
        });

        findViewById(R.id.imageButton).setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * An empty or missing preference string leaves the existing list and adapter untouched and
     * only shows the add row. Otherwise the JSON array is parsed into FavoriteContact objects. A
     * new adapter is then built with no emergencyContacts list and buttonAddFavorite false, so
     * each row shows the more-options icon that calls back into showPopupMenu.
     */
    private void getEmergencyContacts() {
        SharedPreferences prefs = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String contactList = prefs.getString("emergencyContacts", "");
        Log.e("jsonnnnnnnnnnnnnn", "aaa"+contactList);
        if (contactList.isEmpty()) {
            llAddContacts.setVisibility(View.VISIBLE);
        } else {
            contacts = gson.fromJson(contactList, new TypeToken<List<FavoriteContact>>() {
            }.getType());
            // Five is the cap: with 5 or more stored contacts the add row is hidden, and with 4 it
            // stays visible.
            if (contacts.size() >= 5) {
                llAddContacts.setVisibility(View.GONE);
            } else {
                llAddContacts.setVisibility(View.VISIBLE);
            }

            RecyclerView rvContacts = findViewById(R.id.rvContacts);
            rvContacts.setLayoutManager(new LinearLayoutManager(EmergencyContactActivity.this));
            // The activity is passed both as Context and as CallBack, so taps on a row's icon
            // reach showPopupMenu here.
            ListFavoriteContactsAdapter mAdapter = new ListFavoriteContactsAdapter(EmergencyContactActivity.this, EmergencyContactActivity.this, null, contacts, false);
            rvContacts.setAdapter(mAdapter);
        }
    }

    /**
     * Picks one of eight hex color strings: nextInt(8) yields 0 to 7, and 7 falls to the default
     * branch.
     */
    private String getRandomColor() {
        switch (new Random().nextInt(8)) {
            case 0:
                return "#64BC90";
            case 1:
                return "#FA8475";
            case 2:
                return "#FB637A";
            case 3:
                return "#B766C3";
            case 4:
                return "#5772FC";
            case 5:
                return "#3AB15C";
            case 6:
                return "#D9DB31";
            default:
                return "#2D9DDD";
        }
    }

    /**
     * Reads the contact's photo blob from the photo sub-directory of the Contacts provider URI for
     * that contact. Returns null when the query gives no cursor, no row or a null blob. The cursor
     * is closed in finally on every path, including the return inside try, because the stream
     * wraps a byte array already read out of the cursor.
     */
    public InputStream openPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = getContentResolver().query(photoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return new ByteArrayInputStream(data);
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Expects the picker to return an ArrayList of FavoriteContact under
            // "favoriteContacts"; the cast relies on that extra having that type.
            ArrayList<FavoriteContact> favorites = (ArrayList<FavoriteContact>) data.getSerializableExtra("favoriteContacts");
            SharedPreferences prefs = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            // "saveContact" records whether at least one contact was chosen. An empty selection
            // still overwrites the stored list, with "[]", which later parses to an empty list and
            // leaves the add row visible.
            edit.putBoolean("saveContact", !favorites.isEmpty());
            edit.putString("emergencyContacts", new Gson().toJson(favorites));
            edit.apply();
            // The result comes after onStart, so the list is reloaded here.
            getEmergencyContacts();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start, so the list reflects preference changes made while the activity
        // was stopped.
        getEmergencyContacts();
    }

    @Override
    public void onEmergencyContactsResult(Boolean result, String message) {
        // Closes the loading dialog opened by onRequestStarted. On success, the list is reloaded
        // from preferences, which were already updated before the request.
        if (alert != null) {
            alert.dismiss();
        }
        if (result) {
            getEmergencyContacts();
        }
    }

    /**
     * Removal keeps every stored contact whose number differs from the tapped one, so all entries
     * sharing that number are dropped. The remaining numbers are also joined as a comma-separated
     * list of quoted strings for the API call.
     */
    @Override
    public void showPopupMenu(View v, String number) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenu().add("Quitar");
        popup.setOnMenuItemClickListener(item -> {
            List<FavoriteContact> temp = new ArrayList<>();
            String ids = "";
            for (FavoriteContact i : contacts) {
                if (!i.getNumber().equals(number)) {
                    temp.add(i);
                    // Example: remaining numbers 111 and 222 build "\"111\",\"222\","; the
                    // trailing comma is cut off before the request.
                    ids = ids + "\"" + i.getNumber() + "\",";
                }
            }
            // Removing the last contact is refused, so at least one always stays stored; in that
            // case nothing is saved and no request is made.
            if (!temp.isEmpty()) {
                SharedPreferences prefs = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                // Neither the contacts field nor the shown rows change here; the screen updates
                // only when getEmergencyContacts runs again.
                edit.putString("emergencyContacts", new Gson().toJson(temp));
                edit.apply();
                String idCoupon = getSharedPreferences(EmergencyContactActivity.MY_SHARED_PREFRENCE, Context.MODE_PRIVATE)
                        .getString("idCoupon", "");
                EmergencyContactsAPI api = new EmergencyContactsAPI(idCoupon, ids.substring(0, ids.length() - 1));
                // The activity becomes the delegate, so it receives onRequestStarted and
                // onEmergencyContactsResult for this request.
                api.delegate = this;
                api.execute();
            } else {
                Toast.makeText(this, "Tienes que tener al menos 1 contacto de emergencia.", Toast.LENGTH_SHORT).show();
            }
            return true;
        });
        popup.show();
    }

    /**
     * Left empty: the adapter calls this after rebuilding its merged list, and this screen builds
     * a fresh adapter on each reload instead.
     */
    @Override
    public void notifyDataSetChanged() {
    }

    @Override
    public void onRequestStarted() {
        // The builder and texts are prepared on the calling thread. Creating and showing the
        // dialog goes through runOnUiThread, so it runs on the main thread whichever thread calls
        // this.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertCustomDialogTheme);
        builder.setCancelable(false);
        View loading = LayoutInflater.from(this).inflate(R.layout.layout_loading_dialog, null, false);
        ((TextView) loading.findViewById(R.id.tvTitle)).setText("Guardando contactos");
        ((TextView) loading.findViewById(R.id.tvDesc)).setText("Espere un momento por favor...");
        builder.setView(loading);

        runOnUiThread(() -> {
            alert = builder.create();
            alert.show();
        });
    }
}
