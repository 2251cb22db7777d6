/*
 * Entry point for redemption. Each button opens its path through Publfon3Utils.sendToActivity, and
 * the screen stores itself statically so it can be closed from elsewhere.
 */
package com.solravo.publifon3;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.solravo.InsertCodeActivity;
import com.solravo.publifon3.ticket.TicketSelectionActivity;
import com.solravo.publifon3.utils.Publfon3Utils;

import io.cordova.publifon.R;

/**
 * Chooses how to redeem: typing a coupon code, scanning a QR code or using a ticket.
 */
public class RedemptionSelectionActivity extends AppCompatActivity {

    // Static reference so ValidateActivity can close this screen once a coupon is redeemed.
    public static Activity redemptionSelectionActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redemption_selection);

        // Replaced by every new instance, so it refers to the most recently created selection
        // screen.
        redemptionSelectionActivity = this;

        // This screen is not finished, so backing out of any path returns here.
        Button couponCodeButton = findViewById(R.id.couponCodeButton);
        // All three buttons pass the same value argument; only the target class differs.
        couponCodeButton.setOnClickListener(v -> Publfon3Utils.sendToActivity(this, InsertCodeActivity.class, ""));

        Button qrCodeButton = findViewById(R.id.qrCodeButton);
        qrCodeButton.setOnClickListener(v -> Publfon3Utils.sendToActivity(this, QRActivity.class, ""));

        Button ticketButton = findViewById(R.id.ticketButton);
        ticketButton.setOnClickListener(v -> Publfon3Utils.sendToActivity(this, TicketSelectionActivity.class, ""));
    }
}
