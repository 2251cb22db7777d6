/*
 * Shows a tutorial screen with an arrow that blinks without end and a text that closes the screen.
 * onCreate loads the arrow image, starts the fade animation and changes the back text when the
 * intent flag is set. backButtonPressed takes a View so it can serve as a click handler, and it
 * finishes the activity.
 */
package com.solravo;

import android.content.Context;
import android.content.SharedPreferences;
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

public class SwitchTutorialActivity extends AppCompatActivity {
    private ImageView imageView;
    private TextView backTextView;
    /**
     * Static, so it holds the preferences from the most recent onCreate and other classes can read
     * it.
     */
    public static SharedPreferences sharedPreferences;
    private boolean isFromTutorialActivity;
    private static final String IS_FROM_TUTORIAL_ACTIVITY = "isFromTutorialActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_tutorial);

        sharedPreferences = getSharedPreferences("com.solravo", Context.MODE_PRIVATE);

        imageView = findViewById(R.id.imageView);
        Glide.with(this).load(R.drawable.drawn_arrow).into(imageView);

        backTextView = findViewById(R.id.backTextView);

        // set blinking animation to the arrow image
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        // Each fade lasts 800 ms; REVERSE with INFINITE repeats swings opacity from 1 to 0 and
        // back without stopping.
        anim.setDuration(800); //You can manage the time of the blink with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        imageView.startAnimation(anim);

        // A missing extra defaults to false, which keeps the text from the layout.
        isFromTutorialActivity = getIntent().getBooleanExtra(IS_FROM_TUTORIAL_ACTIVITY, false);

        if(isFromTutorialActivity) {
            backTextView.setText("Has click aquí para cerrar");
        }
    }

    public void backButtonPressed(View view) {
        finish();
    }
}
