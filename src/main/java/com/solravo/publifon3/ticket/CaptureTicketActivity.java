/*
 * Lets the user photograph a ticket with the camera app and preview it before going on to
 * TicketQuestionActivity. The continue button has two roles. With no image in the ImageView it
 * launches the capture intent. Once onActivityResult has set a bitmap, it opens the question
 * screen and closes this one. The separate picture button launches the capture on every press, so
 * a photo can be retaken.
 */
package com.solravo.publifon3.ticket;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solravo.publifon3.utils.Publfon3Utils;

import io.cordova.publifon.R;

public class CaptureTicketActivity extends AppCompatActivity {

    private ImageButton backButton;
    private Button takeImageButton;
    private Button continueButton;
    private ImageView ticketImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captured_ticket);

        init();

    }

    private void init() {

        // Requests camera permission at start with code 100. This activity does not handle the
        // reply; capture goes through the camera app by intent.
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},100);
        }

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> finish());

        ticketImageView = findViewById(R.id.ticketImageView);

        continueButton = findViewById(R.id.continueButton);
        continueButton.setText("Capturar ticket");
        continueButton.setOnClickListener(v -> {

            // The view gets a drawable from onActivityResult once a capture returns, unless the
            // layout already gives it one, so this tells capture mode from continue mode.
            boolean haveImage = ticketImageView.getDrawable() != null;

            if(haveImage) {

                // The bitmap is not handed to the next screen; only the screen changes, and finish
                // takes this activity off the back stack.
                Publfon3Utils.sendToActivity(this, TicketQuestionActivity.class, "");
                finish();

            } else {

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 100);

            }

        });

        takeImageButton = findViewById(R.id.takePictureButton);
        takeImageButton.setOnClickListener(v -> {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, 100);

        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 matches both camera intents. The "data" extra holds the small bitmap the
        // capture intent returns when no output file is given; a cancelled capture brings none.
        if(requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Bitmap captureImage = (Bitmap) data.getExtras().get("data");
            ticketImageView.setImageBitmap(captureImage);
            // Relabels the button so that its next press continues instead of starting another
            // capture.
            continueButton.setText("Continuar");

        }

    }

}
