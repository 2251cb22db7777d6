/*
 * Shows the first-run tutorial in a ViewPager. Its adapter receives this activity both as context
 * and as the activity it can leave. The instance is also kept in a static field so another screen
 * can close it.
 */
package com.solravo;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import io.cordova.publifon.R;

import solravo.Utils.TutorialSliderAdapter;

/**
 * First-run tutorial. Its pages come from TutorialSliderAdapter, whose last page leaves the
 * tutorial.
 */
public class TutorialSliderActivity extends AppCompatActivity {

    // Static reference so ValidateActivity can close the tutorial once a coupon is redeemed.
    public static Activity tutorialSliderActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_slider);

        // Replaced by every new instance, so it refers to the most recently created tutorial.
        tutorialSliderActivity = this;

        ViewPager sliderViewPager = findViewById(R.id.slider_view_pager);
        sliderViewPager.setAdapter(new TutorialSliderAdapter(this, this));
    }
}
