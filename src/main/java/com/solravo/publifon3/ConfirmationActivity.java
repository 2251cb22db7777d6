/*
 * Shows a confirmation screen with the e-mail address passed in the "email" extra, plus a back
 * button that closes the screen.
 */
package com.solravo.publifon3;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.cordova.publifon.R;

public class ConfirmationActivity extends AppCompatActivity {
    private static final String TAG = "ConfirmationActivity";

    private ImageButton backImageButton;
    private TextView emailTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);

        // Must run before the extra is read, because it assigns emailTextView.
        init();

        String email = getIntent().getStringExtra("email");

        // Without the extra, the text view keeps the text from the layout.
        if(email != null) {
            Log.d(TAG, "Email: " + email);

            emailTextView.setText("Hemos enviado un correo\n\n" + email);
        }
    }

    private void init() {
        backImageButton = findViewById(R.id.boton_regresar_button);

        backImageButton.setOnClickListener(v -> finish());
        emailTextView = findViewById(R.id.hemos_enviado_un_cor_text_view);
    }
}
