/*
 * Runs the emergency feature's onboarding: a four-page ViewPager with a dot indicator and Next,
 * Omit and Finish controls. onPageSelected keeps currentPage, the dots and the controls in step,
 * swapping Next and Omit for Finish on the last page. Finish opens ActSelectContacts with
 * "showButtonDespues" set, Omit opens emergencyActivity, and both finish this screen. Creating the
 * screen also stores "onbording" as true, even if the user leaves without tapping either.
 */
package com.solravo.emergencyContact;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solravo.emergencyContact.ListAdapters.SliderAdapterOnbording;

import io.cordova.publifon.R;

public class SliderEmergency extends AppCompatActivity {
    /**
     * Same file name as EmergencyContactActivity, so both screens share one preferences file.
     */
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";
    private ViewPager mSliderViewPager;
    private LinearLayout mDotLayout;
    private TextView[] mDots;
    private SliderAdapterOnbording sliderAdapterOnbording;
    private TextView txtNext;
    private TextView txtOmit;
    private TextView txtFinish;
    /**
     * Tracks whether page index 3 is showing.
     */
    Boolean onLastPage = false;
    /**
     * Stays 0, matching the first page, until onPageSelected reports another.
     */
    int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_slider_emergency);

        mSliderViewPager = findViewById(R.id.slide_view_pager);
        mDotLayout = findViewById(R.id.indicadores);
        txtNext = findViewById(R.id.txtNext);
        txtOmit = findViewById(R.id.txtOmit);
        txtFinish = findViewById(R.id.txtFinish);

        sliderAdapterOnbording = new SliderAdapterOnbording(this);

        mSliderViewPager.setAdapter(sliderAdapterOnbording);

        // Highlights the first dot because no page selection has been reported yet.
        addDotsIndicator(0);

        mSliderViewPager.setOnPageChangeListener(viewListener);

        // currentPage is the page last reported by onPageSelected. Next is hidden on the last page,
        // so this never asks for a page past index 3.
        txtNext.setOnClickListener(v -> mSliderViewPager.setCurrentItem(currentPage + 1));

        txtFinish.setOnClickListener(v -> selectContacts());

        txtOmit.setOnClickListener(v -> startScreenEmergency());

        SharedPreferences prefs = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("onbording", true);
        edit.apply();
    }

    private void selectContacts() {
        Intent contacts = new Intent(SliderEmergency.this, ActSelectContacts.class);
        contacts.putExtra("showButtonDespues", true);
        startActivity(contacts);
        finish();
    }

    ViewPager.OnPageChangeListener viewListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            addDotsIndicator(i);
            currentPage = i;


            // Index 3 is the last of the four pages; if pages are added, this constant and the dot
            // count in addDotsIndicator must change with them.
            if (i == 3) {

                txtOmit.setVisibility(View.INVISIBLE);
                txtNext.setVisibility(View.GONE);
                txtFinish.setVisibility(View.VISIBLE);
                onLastPage = true;
            } else {
                txtOmit.setVisibility(View.VISIBLE);
                txtNext.setVisibility(View.VISIBLE);
                txtFinish.setVisibility(View.GONE);
                onLastPage = false;
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private void startScreenEmergency() {
        Intent emergencyActivity = new Intent(SliderEmergency.this, emergencyActivity.class);
        startActivity(emergencyActivity);
        finish();
    }

    /**
     * Rebuilds all four dots on each call, all gray, and then colors the one at position, so
     * position must be 0 to 3.
     */
    public void addDotsIndicator(int position) {

        // The dot count is fixed at 4 here rather than read from the adapter.
        mDots = new TextView[4];
        mDotLayout.removeAllViews();

        for (int i = 0; i < mDots.length; i++) {
            mDots[i] = new TextView(this);
            mDots[i].setText(Html.fromHtml("&#8226;"));
            mDots[i].setTextSize(35);
            mDots[i].setTextColor(getResources().getColor(R.color.gray));

            mDotLayout.addView(mDots[i]);
        }

        // mDots was just allocated with length 4, so this check always passes.
        if (mDots.length > 0) {
            mDots[position].setTextColor(getResources().getColor(R.color.item_selected));
        }

    }
}
