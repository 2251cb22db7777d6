/*
 * Introduces the QR registration. Back closes this screen, and continue opens WebViewActivity with
 * the "IsFirstTime" and "from" extras.
 */
package com.solravo.publifon3;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.solravo.WebViewActivity;

import io.cordova.publifon.R;

/**
 * Explains the registration before the QR form; continuing opens the privacy notice, whose
 * "qrTutorial" branch leads to QRFragmentsActivity.
 */
public class QRTutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_tutorial);

        ImageButton backButton = findViewById(R.id.botonregresar_button);
        backButton.setOnClickListener(v -> finish());

        Button continueButton = findViewById(R.id.continueButton);
        continueButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("IsFirstTime", true);
            intent.putExtra("from", "qrTutorial");
            startActivity(intent);
            // Finished so that backing out of the privacy notice does not return to this screen.
            finish();
        });
    }
}
