/*
 * Lets the user pick emergency contacts from the phone's address book and saves the choice through
 * EmergencyContactsAPI. On creation, a ContactList task reads every phone row in the background
 * and cuts each number to its last ten digits. It then splits the contacts into those already
 * stored as emergency contacts and the rest, and builds the adapter used by the list, the search
 * box and the save button. Save turns the adapter's selected map into FavoriteContact objects plus
 * a quoted, comma-joined number list for the API. The API callbacks show a loading dialog, then
 * either store the list and continue to emergencyActivity (onboarding) or return it to the caller.
 */
package com.solravo.emergencyContact;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solravo.emergencyContact.ListAdapters.ListFavoriteContactsAdapter;
import com.solravo.emergencyContact.Models.FavoriteContact;
import com.solravo.emergencyContact.api.EmergencyContactsAPI;

import io.cordova.publifon.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ActSelectContacts extends AppCompatActivity implements EmergencyContactsAPI.OnEmergencyContactsResult, ListFavoriteContactsAdapter.CallBack {

    /**
     * Holds whichever loading dialog is current: the contact-loading one from ContactList, then
     * the saving one from onRequestStarted. Each is dismissed through this field.
     */
    private AlertDialog alert;

    private RecyclerView recyclerView;
    /**
     * Filled on the background thread by ContactList with numbers found in the stored
     * "emergencyContacts" JSON, created with the flag true; every other number goes into contacts
     * with false.
     */
    private List<FavoriteContact> emergencyContacts = new ArrayList<>();
    private List<FavoriteContact> contacts = new ArrayList<>();
    private ListFavoriteContactsAdapter adpContacts;
    private Boolean suspendCoupon;
    /**
     * Rebuilt on each save press and read later by the API callbacks; the save handler fills it
     * before task.execute, so the callbacks always see the current selection.
     */
    private ArrayList<FavoriteContact> favoriteContacts;
    /**
     * True when the intent carries "showButtonDespues". Then tvDespues is shown, imageButton is
     * hidden, and a successful save continues to emergencyActivity instead of returning a result.
     */
    private Boolean fromOnBoarding = false;
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";

    @Override
    public void notifyDataSetChanged() {
        // Posting to the RecyclerView's queue makes the adapter refresh run on the UI thread,
        // whatever thread calls this.
        recyclerView.post(() -> {
            adpContacts.notifyDataSetChanged();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_contacts);

        fromOnBoarding = getIntent().getBooleanExtra("showButtonDespues", false);

        if (fromOnBoarding) {
            findViewById(R.id.tvDespues).setVisibility(View.VISIBLE);
            findViewById(R.id.imageButton).setVisibility(View.GONE);
        }

        // The task is started before recyclerView is looked up, but its onPostExecute runs on the
        // main thread only after onCreate returns, so recyclerView is set by then.
        new ContactList(this).execute();
        recyclerView = findViewById(R.id.rvContacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.imageButton).setOnClickListener(view -> {
            finish();
        });

        EditText searchEditText = findViewById(R.id.etSearch);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke hands the whole current text to the adapter's filter.
                adpContacts.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // tvDespues skips selection and opens emergencyActivity directly, saving nothing.
        findViewById(R.id.tvDespues).setOnClickListener(view -> {
            startActivity(new Intent(ActSelectContacts.this, emergencyActivity.class));
            finish();
        });
        findViewById(R.id.tvSave).setOnClickListener(view -> {

            favoriteContacts = new ArrayList<>();
            String stringJsonArray = "";
            // Map keys are used as the phone number and values as the display name, matching the
            // (name, phone, ...) order ContactList uses. Example: keys 5512345678 and 5587654321
            // give "\"5512345678\",\"5587654321\",".
            for (Map.Entry<String, String> entry : adpContacts.getSelectedContacts().entrySet()) {
                favoriteContacts.add(new FavoriteContact(entry.getValue().toString(), entry.getKey().toString(), null, getRandomColor(), true));
                stringJsonArray += "\"" + entry.getKey().toString() + "\",";
            }

            // With nothing selected, a dialog asks for at least one contact and no request is
            // sent.
            if (favoriteContacts.isEmpty())
                dialogContact();
            else {
                String idCoupon = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE)
                        .getString("idCoupon", "");

                // favoriteContacts is non-empty here, so stringJsonArray ends with a comma and
                // substring drops just that comma: a single number 5512345678 becomes
                // "\"5512345678\"". idCoupon falls back to an empty string when none is stored.
                EmergencyContactsAPI task = new EmergencyContactsAPI(idCoupon, stringJsonArray.substring(0, stringJsonArray.length() - 1));
                // Results come back through this activity's onRequestStarted and
                // onEmergencyContactsResult.
                task.delegate = this;
                task.execute();
            }
        });


    }

    private void dialogContact() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        // Not cancelable, so only the two text buttons close the dialog.
        builder.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_custom_alert, findViewById(R.id.layoutcustomalert));
        builder.setView(view);
        ((ImageView) view.findViewById(R.id.ivCustomAlertIcon)).setImageResource(R.drawable.ic_contact_emergency);
        ((TextView) view.findViewById(R.id.tvCustomAlertTitle)).setText("Agrega al menos un contacto de emergencia");
        ((TextView) view.findViewById(R.id.tvCustomAlertDesc)).setText(R.string.layout_custom_contact_desc);
        ((TextView) view.findViewById(R.id.txtLlamar)).setText(R.string.layout_custom_now);
        ((TextView) view.findViewById(R.id.txtCancelar)).setText(R.string.layout_custom_next);
        final AlertDialog alertDialog = builder.create();
        // txtLlamar only dismisses, leaving the user on the selection list; txtCancelar also opens
        // AddContactEmActivity.
        view.findViewById(R.id.txtLlamar).setOnClickListener(v -> alertDialog.dismiss());
        view.findViewById(R.id.txtCancelar).setOnClickListener(v -> {
            alertDialog.dismiss();
            startActivity(new Intent(ActSelectContacts.this, AddContactEmActivity.class));
        });
        if (alertDialog.getWindow() != null) {
            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }

    @Override
    public void showPopupMenu(View view, String number) {
    }

    private String getRandomColor() {
        Random r = new Random();
        String color;
        // nextInt(8) yields 0 to 7. Values 0 to 6 hit the listed cases and 7 falls to default, so
        // each of the eight colours is equally likely; a new Random is made on every call.
        switch (r.nextInt(8)) {
            case 0:
                color = "#64BC90";
                break;
            case 1:
                color = "#FA8475";
                break;
            case 2:
                color = "#FB637A";
                break;
            case 3:
                color = "#B766C3";
                break;
            case 4:
                color = "#5772FC";
                break;
            case 5:
                color = "#3AB15C";
                break;
            case 6:
                color = "#D9DB31";
                break;
            default:
                color = "#2D9DDD";
                break;
        }
        return color;
    }

    /**
     * Returns the contact's photo as a stream over the bytes from its Photo directory, or null
     * when the query returns no cursor, finds no row or the blob is null. The bytes are held in a
     * byte array before finally closes the cursor, so the stream stays readable afterwards.
     */
    public InputStream openPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = this.getContentResolver().query(photoUri,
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
    public void onRequestStarted() {
        //Creación del dialog de loading
        AlertDialog.Builder loadingDialog = new AlertDialog.Builder(ActSelectContacts.this, R.style.AlertCustomDialogTheme);
        loadingDialog.setCancelable(false);
        View loadingContactView = LayoutInflater.from(this).inflate(
                R.layout.layout_loading_dialog, null, false
        );
        ((TextView) loadingContactView.findViewById(R.id.tvTitle)).setText("Guardando contactos");
        ((TextView) loadingContactView.findViewById(R.id.tvDesc)).setText("Espere un momento por favor...");
        loadingDialog.setView(loadingContactView);

        // The dialog is created and shown inside runOnUiThread, so showing it works whichever
        // thread calls onRequestStarted.
        runOnUiThread(() -> {
            alert = loadingDialog.create();
            alert.show();
            getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE).edit().putBoolean("saveContact", !favoriteContacts.isEmpty());
        });
    }

    @Override
    public void onEmergencyContactsResult(Boolean isValid, @Nullable String msg) {
        // The loading dialog is dismissed on both outcomes; on failure nothing else happens and
        // the screen stays open.
        if (alert != null)
            alert.dismiss();
        if (isValid) {
            // The onboarding path stores "saveContact" and the list, serialised with Gson, under
            // "emergencyContacts". ContactList reads that same key on the next visit to sort saved
            // numbers apart.
            if (fromOnBoarding) {
                // Saving contacts to share preference
                SharedPreferences preferences = getSharedPreferences(
                        MY_SHARED_PREFRENCE, MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("saveContact", !favoriteContacts.isEmpty());
                editor.putString("emergencyContacts", new Gson().toJson(favoriteContacts));
                editor.apply();

                startActivity(new Intent(ActSelectContacts.this, emergencyActivity.class));
            } else {
                // getIntent() is reused as the result, so its original extras, such as
                // showButtonDespues, go back with the list.
                Intent intent = getIntent();
                intent.putExtra("favoriteContacts", favoriteContacts);
                // The list goes back in the "favoriteContacts" extra of the launching intent.
                ActSelectContacts.this.setResult(RESULT_OK, intent);
            }
            // Reached only on success, in both paths.
            finish();
        }
    }

    /**
     * As an AsyncTask, onPreExecute and onPostExecute run on the main thread and doInBackground on
     * a worker. The two contact lists are written only in doInBackground and handed to the adapter
     * only in onPostExecute.
     */
    public class ContactList extends AsyncTask<String, Void, String> {

        private Context context;

        public ContactList(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder loadingDialog = new AlertDialog.Builder(context, R.style.AlertCustomDialogTheme);
            loadingDialog.setCancelable(false);
            View loadingContactView = LayoutInflater.from(context).inflate(
                    R.layout.layout_loading_dialog, null, false
            );
            ((TextView) loadingContactView.findViewById(R.id.tvTitle)).setText("Obteniendo contactos");
            ((TextView) loadingContactView.findViewById(R.id.tvDesc)).setText("Espere un momento por favor...");
            loadingDialog.setView(loadingContactView);

            // onPreExecute already runs on the main thread, where runOnUiThread executes the block
            // immediately.
            runOnUiThread(() -> {
                alert = loadingDialog.create();
                alert.show();
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            // The raw saved JSON: the matching below is a plain substring search on this text, not
            // parsed data.
            String emergencyContactsJson = ActSelectContacts.this.getSharedPreferences(
                    MY_SHARED_PREFRENCE, MODE_PRIVATE)
                    .getString("emergencyContacts", "");

            String numbers = "";

            String[] PROJECTION = new String[]{
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            };
            // Rows come sorted by display name, so the list order and the first row kept for a
            // repeated number both follow alphabetical order.
            final String ORDER = ContactsContract.Contacts.DISPLAY_NAME + " ASC";

            Cursor cursor = ActSelectContacts.this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PROJECTION, null, null, ORDER);

            // A null cursor ends the loop at once, leaving both lists empty.
            while (cursor != null && cursor.moveToNext()) {
                long contactId = cursor.getLong(0);
                String contactDisplayName = cursor.getString(1);
                // Keeps only the digits, so spaces, plus signs, dashes, parentheses, dots and
                // letters all go.
                String contactPhone = cursor.getString(2).replaceAll("[^0-9]", "");

                InputStream photo = openPhoto(contactId);

                // Numbers with fewer than ten digits are dropped, and longer ones keep their last
                // ten. Example: "+52 (55) 1234-5678" gives "525512345678", then "5512345678".
                if (contactPhone.length() >= 10) {
                    contactPhone = contactPhone.substring(contactPhone.length() - 10);

                    // numbers joins every kept number, each followed by a comma. A number already
                    // in it is skipped, so a contact with repeated phone rows appears once.
                    if (!numbers.contains(contactPhone)) {
                        // The contact is marked as an emergency contact if its ten digits appear
                        // anywhere in the saved JSON text.
                        if (emergencyContactsJson.contains(contactPhone))
                            ActSelectContacts.this.emergencyContacts.add(new FavoriteContact(
                                    contactDisplayName, contactPhone, BitmapFactory.decodeStream(photo), getRandomColor(), true));
                        else
                            ActSelectContacts.this.contacts.add(new FavoriteContact(
                                    contactDisplayName, contactPhone, BitmapFactory.decodeStream(photo), getRandomColor(), false));
                    }
                    numbers += contactPhone + ",";
                }
            }

            if (cursor != null)
                cursor.close();
            // The return value is unused; the results are the two lists.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (alert != null)
                alert.dismiss();
            // The adapter is created only here, after loading finishes; search and save both go
            // through adpContacts, so they depend on this having run.
            ActSelectContacts.this.adpContacts =
                    new ListFavoriteContactsAdapter(context, ActSelectContacts.this, ActSelectContacts.this.emergencyContacts, ActSelectContacts.this.contacts, true);
            ActSelectContacts.this.recyclerView.setAdapter(ActSelectContacts.this.adpContacts);

        }
    }
}
