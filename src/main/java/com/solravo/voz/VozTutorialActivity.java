/*
 * Shows a tutorial overlay. Tapping the back text closes it, tapping the dialing-rules title shows
 * an explanatory image, and tapping that image hides it again. The three arrows are loaded with
 * Glide and handed to startTimer. startTimer blinks them one at a time on a repeating Timer until
 * onDestroy cancels it.
 */
package com.solravo.voz;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import io.cordova.publifon.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VozTutorialActivity extends AppCompatActivity {

    private ImageView menuArrow;

    private ImageView dialArrow;

    private ImageView contactsArrow;

    private TextView menuText;

    private TextView dialText;

    private TextView contactsText;

    private TextView backText;

    private TextView howToDial;

    private ImageView howToDialImage;

    /**
     * Static, so it is shared by all instances. onDestroy cancels whichever timer was started
     * last.
     */
    private static Timer timer;

    /**
     * Index of the next arrow to blink, cycling through 0, 1 and 2.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voz_tutorial);

        menuArrow = (ImageView) findViewById(R.id.menuArrow);

        dialArrow = (ImageView) findViewById(R.id.dialArrow);

        contactsArrow = (ImageView) findViewById(R.id.contactsArrow);

        menuText = (TextView) findViewById(R.id.menuText);

        dialText = (TextView) findViewById(R.id.dialText);

        contactsText = (TextView) findViewById(R.id.contactsText);

        backText = (TextView) findViewById(R.id.vozBackTextView);

        howToDial = (TextView) findViewById(R.id.dial_rules_title);

        howToDialImage = (ImageView) findViewById(R.id.how_to_dial_image);

        backText.setOnClickListener(view -> {

            finish();

        });

        howToDial.setOnClickListener(view -> {

            howToDialImage.setVisibility(View.VISIBLE);

        });

        howToDialImage.setOnClickListener(view -> {

            howToDialImage.setVisibility(View.GONE);

        });

        ArrayList<ImageView> imageViews = new ArrayList<>();

        Glide.with(this).load(R.drawable.drawn_down_arrow_left).into(menuArrow);
        Glide.with(this).load(R.drawable.drawn_arrow).into(dialArrow);
        Glide.with(this).load(R.drawable.drawn_arrow).into(contactsArrow);

        imageViews.add(menuArrow);
        imageViews.add(dialArrow);
        imageViews.add(contactsArrow);

        startTimer(imageViews);
    }

    // Blinks the three arrows one after another
    private void startTimer(ArrayList<ImageView> imageViews) {

        timer  = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {

                // TimerTask runs on the Timer's background thread, so the animation is posted to
                // the UI thread.
                VozTutorialActivity.this.runOnUiThread(() -> {

                    // Fades from opaque to clear in 800 ms, and the single reversed repeat fades
                    // it back, 1600 ms in all.
                    Animation animation = new AlphaAnimation(1, 0);

                    animation.setDuration(800);

                    animation.setInterpolator(new LinearInterpolator());

                    animation.setRepeatCount(1);

                    animation.setRepeatMode(Animation.REVERSE);

                    imageViews.get(count++).startAnimation(animation);

                    // After blinking index 2, the counter reaches 3 and wraps to 0.
                    if (count > 2) count = 0;

                });

            }
        };

        // The first blink comes after 1500 ms, then one every 1500 ms.
        timer.schedule(timerTask, 1500, 1500);

    }

    // The blinking ends with the screen
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

}
