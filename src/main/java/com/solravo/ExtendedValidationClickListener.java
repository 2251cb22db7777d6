package com.solravo;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Click listener for the package selection dialog. It captures that dialog's views so one click
 * can hand all of them to the activity's handler.
 */
public final class ExtendedValidationClickListener implements View.OnClickListener {
    public final ExtendedValidationActivity activity;
    public final ViewPager viewPager;
    public final Button button;
    public final TextView textView;
    public final TextView textView2;
    public final ImageView imageView;
    public final ImageView imageView2;
    public final CardView cardView;
    public final TabLayout tabLayout;

    public ExtendedValidationClickListener(ExtendedValidationActivity extendedValidationActivity, ViewPager viewPager, Button button, TextView textView, TextView textView2, ImageView imageView, ImageView imageView2, CardView cardView, TabLayout tabLayout) {
        this.activity = extendedValidationActivity;
        this.viewPager = viewPager;
        this.button = button;
        this.textView = textView;
        this.textView2 = textView2;
        this.imageView = imageView;
        this.imageView2 = imageView2;
        this.cardView = cardView;
        this.tabLayout = tabLayout;
    }

    @Override
    public final void onClick(View view) {
        // Passes the views in constructor order, followed by the clicked view. Keep both lists in
        // step if the handler signature changes.
        this.activity._lambda$showPackageSelectionDialog$4$ExtendedValidationActivity(this.viewPager, this.button, this.textView, this.textView2, this.imageView, this.imageView2, this.cardView, this.tabLayout, view);
    }
}
