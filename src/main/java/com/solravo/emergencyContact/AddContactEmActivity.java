/*
 * Asks the user to add a contact: its button sets "PhoneDataAddContact" to true in "MyPrefsFile"
 * and replaces this screen with EmergencyContactActivity.
 */
package com.solravo.emergencyContact;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import io.cordova.publifon.R;

public class AddContactEmActivity extends AppCompatActivity {
    private Button btnAddContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_contact_em);
        btnAddContact = findViewById(R.id.btnAddContact);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart, so the listener is reassigned each time the screen becomes visible, each
        // new one replacing the last.
        btnAddContact.setOnClickListener(view -> {
            getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit()
                    .putBoolean("PhoneDataAddContact", true).apply();

            startActivity(new Intent(this, EmergencyContactActivity.class));
            finish();
        });
    }
}
