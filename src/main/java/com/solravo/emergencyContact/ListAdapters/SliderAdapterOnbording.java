/*
 * Supplies four onboarding pages to a ViewPager, each inflated from one layout and filled with the
 * image and text at the same index of two parallel arrays. The page count comes from the text
 * array, so both arrays must stay the same length. Pages are added to the container when created
 * and removed when destroyed. The inflated view itself serves as the page key, and
 * isViewFromObject compares it by identity.
 */
package com.solravo.emergencyContact.ListAdapters;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.cordova.publifon.R;

public class SliderAdapterOnbording extends PagerAdapter {
    Context context;
    LayoutInflater layoutInflater;

    public SliderAdapterOnbording(Context context) {
        this.context = context;
    }

    //Arrays
    public int[] slide_images = {
            R.drawable.onbordig_user,
            R.drawable.onbording_cel,
            R.drawable.onbording_red,
            R.drawable.onboarding_final
    };

    /**
     * Index i is paired with slide_images[i] on the same page.
     */
    public String[] slide_text = {
            "Elige hasta 5 contactos de emergencia." ,
            "Presiona el botón y se enviará tu ubicación a los contactos seleccionados.",
            "Activa el botón presionado durante 3 segundos." ,
            "Al activar el botón se habilitarán los servicios de voz y datos"
    };

    @Override
    public int getCount() {
        return slide_text.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The cast expects the layout's root to be a RelativeLayout; a different root type would
        // fail here and in destroyItem.
        return view == (RelativeLayout) object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Fetched from the stored context each time a page is created.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.slider_emergency_onboarding, container, false);

        ImageView slideImageView = view.findViewById(R.id.imgImage_slider);
        TextView slideTextView = view.findViewById(R.id.txtTitle_slider);

        slideImageView.setImageResource(slide_images[position]);

        slideTextView.setText(slide_text[position]);

        // PagerAdapter requires the page to be added here; destroyItem removes the same view.
        container.addView(view);

        return  view;

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }

}
