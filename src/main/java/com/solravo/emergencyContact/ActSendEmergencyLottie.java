/*
 * Plays a confirmation animation and stores the time the screen opened under "time" in
 * "MyPrefsFile". The return button sets "SendEmergency" to true and replaces this screen with
 * emergencyActivity; the back key only sets the same flag.
 */
package com.solravo.emergencyContact;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import io.cordova.publifon.R;

public class ActSendEmergencyLottie extends AppCompatActivity {
    private Button btnReturnEmergency;
    LottieAnimationView lottieAnimationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_send_emergency_lottie);
        btnReturnEmergency = findViewById(R.id.btnReturnEmergency);
        lottieAnimationView = findViewById(R.id.animation);
        lottieAnimationView.setAnimation(R.raw.send_panic_button);
        lottieAnimationView.playAnimation();
        backButton();

        // currentTimeMillis gives epoch milliseconds, rewritten on every creation, so the value
        // reflects the latest showing.
        getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putLong("time", System.currentTimeMillis()).apply();
    }

    private void backButton() {
        btnReturnEmergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("SendEmergency", true).apply();
                Intent intent = new Intent(ActSendEmergencyLottie.this, emergencyActivity.class);
                startActivity(intent);
                finish();

            }
        });
    }

    /**
     * super is not called, so the back key does not close the screen; only the return button
     * leaves it.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SendEmergency", true);
        editor.apply();
    }
}
