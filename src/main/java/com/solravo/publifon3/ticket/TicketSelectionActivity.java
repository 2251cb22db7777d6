/*
 * Entry menu for ticket redemption. One button opens ScanTicketActivity, another opens
 * ManualTicketActivity, and the back button closes this screen.
 */
package com.solravo.publifon3.ticket;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.solravo.publifon3.utils.Publfon3Utils;

import io.cordova.publifon.R;

public class TicketSelectionActivity extends AppCompatActivity {

    private Button scanTicketCardButton;
    private Button enterManualButton;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_selection);

        init();

    }

    private void init() {

        scanTicketCardButton = findViewById(R.id.scanTicketButton);
        scanTicketCardButton.setOnClickListener((view) -> {

            // No code or data is passed; the scan screen asks for its own camera permission.
            Publfon3Utils.sendToActivity(this, ScanTicketActivity.class, "");

        });

        enterManualButton = findViewById(R.id.enterManualButton);
        enterManualButton.setOnClickListener((view) -> {

            Publfon3Utils.sendToActivity(this, ManualTicketActivity.class, "");

        });

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> {

            finish();

        });

    }

}
