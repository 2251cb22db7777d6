/*
 * Supplies three tutorial pages to a ViewPager, each built from the same index of parallel arrays
 * holding an animation, a title and a description. getCount uses titlesList's length, so all four
 * arrays must keep the same length. instantiateItem inflates a page, picks the small-screen
 * animation on matching devices, and adds a button to the last page only. That button opens
 * RedemptionSelectionActivity or WebViewActivity, depending on the "hasAcceptedTerms" flag in the
 * "com.solravo" preferences.
 */
package solravo.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.solravo.WebViewActivity;
import com.solravo.publifon3.RedemptionSelectionActivity;

import io.cordova.publifon.R;

public class TutorialSliderAdapter extends PagerAdapter {

    private static final String TAG = "TutorialSliderAdapter";
    private SharedPreferences sharedPreferences;
    Context context;
    Activity activity;
    LayoutInflater layoutInflater;

    public int[] animationList = {
            R.raw.tutorial_page_1,
            R.raw.tutorial_page_2,
            R.raw.tutorial_page_3
    };
    public int[] smallScreenAnimationList = {
            R.raw.tutorial_page_1_small,
            R.raw.tutorial_page_2_small,
            R.raw.tutorial_page_3_small
    };

    public String[] titlesList = {
            "¡Bienvenido a Publifon!",
            "Antes de canjear tu cupón, ¡Recuerda apagar tu Wi-Fi!",
            "¡Selecciona tu modalidad!",
    };

    public String[] descriptionsList = {
            "Nuestra App te brinda la posibilidad de contar con llamadas ilimitadas o datos aún SIN SALDO.",
            "No desactives la función de Datos ni Actives el modo avión",
            "Tu premio  podría traer voz, datos o ambos. \nDisfruta tu servicio.",
    };



    public TutorialSliderAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        sharedPreferences = context
                .getSharedPreferences("com.solravo", Context.MODE_PRIVATE);

    }

    @Override
    public int getCount() {
        return titlesList.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated view itself as the page key, so the key and the
        // view are compared by identity.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the root of tutorial_silder_layout to be a ConstraintLayout.
        container.removeView((ConstraintLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.tutorial_silder_layout, container, false);

        LottieAnimationView slideImageView = view.findViewById(R.id.slide_image);
        TextView slideTitleTextView = view.findViewById(R.id.text_title);
        TextView slideDescriptionTextView = view.findViewById(R.id.text_description);
        Button sliderButton = view.findViewById(R.id.slider_button);
        // The small animation is used when either the screen resolution or the device name matches
        // the values held in Utils.
        if (Utils.getScreenResolution(context).equals(Utils.screenSize) || Utils.getDeviceName().equals(Utils.smallPhoneModel)) {
            slideImageView.setAnimation(smallScreenAnimationList[position]);

        } else {
            slideImageView.setAnimation(animationList[position]);

        }
        // The animation loops until the button click cancels it before leaving.
        slideImageView.setRepeatCount(LottieDrawable.INFINITE);
        slideImageView.playAnimation();

        // INVISIBLE keeps the button's space in the layout, so text positions stay the same on
        // every page; each page is inflated fresh, so each one needs this default.
        sliderButton.setVisibility(View.INVISIBLE);
        // 2 is the last index of the three-entry arrays; adding a page means changing this index.
        if (position == 2) {
            sliderButton.setVisibility(View.VISIBLE);
            sliderButton.setOnClickListener(v -> {
                Intent intent;
                if (sharedPreferences.getBoolean("hasAcceptedTerms",
                        false)) {
                    Log.d(TAG, "sliderButton 1");
                    intent = new Intent(activity,
                            RedemptionSelectionActivity.class);
                } else {
                    intent = new Intent(activity, WebViewActivity.class);
                    // Only the terms path sets this extra, marking the first visit to the web
                    // view.
                    intent.putExtra("IsFirstTime", true);
                    Log.d(TAG, "sliderButton 2");
                }
                slideImageView.cancelAnimation();
                // The activity is started from the context and the tutorial activity is not
                // finished here.
                context.startActivity(intent);
            });
        }
        slideTitleTextView.setText(titlesList[position]);
        slideDescriptionTextView.setText(descriptionsList[position]);

        container.addView(view);
        return view;
    }
}
