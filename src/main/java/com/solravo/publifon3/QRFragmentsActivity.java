/*
 * Hosts the six-step registration form in a ViewPager whose adapter creates each step's fragment
 * by position, from name through phone. Each fragment checks its own input, then moves the form on
 * by calling setViewPager on this activity. The static fields let other screens close this one or
 * change what PhoneFragment's back button does.
 */
package com.solravo.publifon3;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solravo.publifon3.fragments.AgeFragment;
import com.solravo.publifon3.fragments.EmailFragment;
import com.solravo.publifon3.fragments.LastNameFragment;
import com.solravo.publifon3.fragments.NameFragment;
import com.solravo.publifon3.fragments.PhoneFragment;
import com.solravo.publifon3.fragments.PostalCodeFragment;

import io.cordova.publifon.R;

/**
 * Registration pager: pages 0..5 ask name, last name, postal code, age, email and phone. The
 * fragments move between pages with setViewPager once their own checks pass.
 */
public class QRFragmentsActivity extends AppCompatActivity {

    // Read and reset by PhoneFragment's back button: when true, back closes the registration.
    public static boolean IS_REGISTERED = false;

    // Static reference so ValidateActivity can close the registration once a coupon is redeemed.
    public static Activity qRFragmentsActivity;

    /**
     * Set in onCreate, so setViewPager can only be called after this screen is created.
     */
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_fragments);

        // Replaced by every new instance, so it refers to the most recently created registration
        // screen.
        qRFragmentsActivity = this;

        // FragmentPagerAdapter keeps the fragments alive, so PhoneFragment.onDestroy (which clears
        // the DynamicLink session) runs only when this screen closes.
        viewPager = findViewById(R.id.qrViewPager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED.
        // Neighbouring pages stop at STARTED, so resume-time work runs only for the current step.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return new NameFragment();
                    case 1: return new LastNameFragment();
                    case 2: return new PostalCodeFragment();
                    case 3: return new AgeFragment();
                    case 4: return new EmailFragment();
                    // The default case covers position 5, the last page; getCount keeps positions
                    // within 0..5.
                    default: return new PhoneFragment();
                }
            }

            @Override
            public int getCount() {
                // Must match the cases in getItem; a higher count with no new case would repeat
                // PhoneFragment.
                return 6;
            }
        });
    }

    /**
     * ViewPager clamps a page outside 0..5 to the nearest valid page.
     */
    public void setViewPager(int page) {
        viewPager.setCurrentItem(page);
    }
}
