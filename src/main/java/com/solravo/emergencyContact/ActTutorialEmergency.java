/*
 * Marks "ActTutorialEmergency" true in "MyPrefsFile" as soon as it is created, loads four arrow
 * images with Glide and blinks them one after another. The blinking runs on a Timer that onDestroy
 * cancels. The close button finishes the screen.
 */
package com.solravo.emergencyContact;

import android.content.Context;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import io.cordova.publifon.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tutorial overlay that blinks its four arrows in turn until it is destroyed.
 */
public class ActTutorialEmergency extends AppCompatActivity {

    private ImageView arrow_emergency, arrow_nav_comunication, arrow_btnemergency, arrow_em, btnClose;
    /**
     * Both static, so they belong to the class rather than to one instance; each onCreate replaces
     * the timer and resets count.
     */
    private static Timer timer;
    private static int count;
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tutorial_emergency);
        arrow_emergency = findViewById(R.id.arrow_emergency);
        arrow_nav_comunication = findViewById(R.id.arrow_nav_comunication);
        arrow_btnemergency = findViewById(R.id.arrow_btnemergency);
        arrow_em = findViewById(R.id.arrow_em);
        btnClose = findViewById(R.id.btnClose);
        ArrayList<ImageView> images = new ArrayList<>();

        Glide.with(ActTutorialEmergency.this).load(R.drawable.arrow_emergency).into(arrow_emergency);
        Glide.with(ActTutorialEmergency.this).load(R.drawable.arrow_nav_comunication).into(arrow_nav_comunication);
        Glide.with(ActTutorialEmergency.this).load(R.drawable.arrow_btnemergency).into(arrow_btnemergency);
        // arrow_em reuses the arrow_nav_comunication drawable.
        Glide.with(ActTutorialEmergency.this).load(R.drawable.arrow_nav_comunication).into(arrow_em);

        getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE).edit()
                .putBoolean("ActTutorialEmergency", true).apply();

        btnClose.setOnClickListener(view -> finish());

        images.add(arrow_emergency);
        images.add(arrow_nav_comunication);
        images.add(arrow_btnemergency);
        images.add(arrow_em);

        startTimer(images);

        // Reset after scheduling, but the first tick runs on the main thread only after onCreate
        // returns, so the blinking starts at index 0.
        count = 0;
    }

    private void startTimer(ArrayList<ImageView> images) {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, and view animations must start on the
                // UI thread, hence runOnUiThread.
                runOnUiThread(() -> {
                    // Fades from opaque to clear in 800 ms, then repeats once in reverse back to
                    // opaque. Each blink lasts 1600 ms, so with a 1500 ms period the next arrow
                    // starts about 100 ms before the previous one ends.
                    Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
                    animation1.setDuration(800);
                    animation1.setInterpolator(new LinearInterpolator());
                    animation1.setRepeatCount(1);
                    animation1.setRepeatMode(Animation.REVERSE);
                    // count indexes images: after index 3 is used, count becomes 4 and resets to
                    // 0, giving the cycle 0, 1, 2, 3, 0 and so on.
                    images.get(count++).startAnimation(animation1);
                    if (count > 3)
                        count = 0;
                });
            }
        };
        // First tick after 1500 ms, then one every 1500 ms.
        timer.schedule(timerTask, 1500, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
}
