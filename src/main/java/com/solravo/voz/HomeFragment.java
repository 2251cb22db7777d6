/*
 * Shows a home image and the coupon's expiry date. onCreateView builds a density-specific image
 * URL and loads it with Picasso. It also asks the web service for the current image name at most
 * once per calendar day. If loading fails, picassoCallback falls back to an address built from the
 * stored HomeUrl. When onGetImageResponse reports a name different from the stored one, the image
 * is reloaded past the caches and the name is saved. All of this state is read from and written to
 * the "com.solravo" SharedPreferences.
 */
package com.solravo.voz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solravo.ExtendedValidationActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.cordova.publifon.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.TimeUtils;
import solravo.Utils.Utils;
import solravo.voz.WebServices.VozWebServices;

import solravo.model.RedeemedCouponModel.RedeemedCouponModel;

public class HomeFragment extends Fragment implements VozWebServices.GetImageResponse {

    private static final String TAG = "HomeFragment";

    /**
     * buildURL uses this to choose between the production and sandbox backend bases. It holds a
     * Utils.Enviroments value, not the nested enum below.
     */
    public static Utils.Enviroments ENVIROMENT = Utils.Enviroments.PRODUCTION;

    public enum Enviroments {

        DEBUG, PRE_PRODUCTION, PRODUCTION

    }

    private SharedPreferences sharedPreferences;

    private ExtendedValidationActivity.CouponType couponType;

    private SharedStyles sharedStyles;

    private TextView expirationDate;

    private ImageView homeImage;

    private OnHomeInteractionListener mListener;

    private String url;

    /**
     * Captured when the fragment is created, so checkImage and onGetImageResponse use that day
     * even if the fragment outlives it.
     */
    private Calendar calendar = Calendar.getInstance();

    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        sharedPreferences = getActivity().getSharedPreferences("com.solravo", Context.MODE_PRIVATE);

        int couponTypeOrdinal = sharedPreferences.getInt("couponType", -1);

        couponType = ExtendedValidationActivity.CouponType.values()[couponTypeOrdinal];

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        homeImage = (ImageView) view.findViewById(R.id.homeImage);

        // buildURL must run before the load below because it sets url. checkImage may start a
        // request whose answer reloads the same url.
        buildURL();

        checkImage();

        Picasso.with(getActivity())
                .load(url)
                .into(homeImage, picassoCallback);

        expirationDate = (TextView) view.findViewById(R.id.expiration_date);

        // The timestamp is formatted by Utils and then by TimeUtils before the text is shown.
        String expirationDateString = Utils.timestampToFormat(getVozExpTimestamp());

        expirationDate.setText("Cupón válido hasta el " + TimeUtils.dateFormatter(expirationDateString));

        if (couponType != ExtendedValidationActivity.CouponType.VOZ) {

            RedeemedCouponModel couponObject = Utils.getCouponObject(sharedPreferences.getString("jsonResponse", ""));

            sharedStyles = new SharedStyles(getActivity(), couponObject);

            styleFragment();

        }

        return view;

    }

    /**
     * Expiry is the earlier of the redemption time plus Hours_Valid hours and the end of
     * EndingDate, as in VozActivity.checkCouponLife. For example, 24 hours from a redemption at
     * 1,000,000,000 ms gives 1,086,400,000 ms. hoursValid is a long, so the multiplication does
     * not overflow int.
     */
    public long getVozExpTimestamp() {

        long hoursValid = sharedPreferences.getInt("Hours_Valid", 0);

        long redemptionTime = sharedPreferences.getLong("redemptionTimestamp", 0);

        // For Hours_Valid 48, this is 48 × 3,600,000 = 172,800,000 ms. With no stored value, it is
        // 0 and expiry is the redemption time itself.
        long durationMillis = hoursValid * 60 * 60 * 1000;

        long redemptionFinalTime = redemptionTime + durationMillis;

        Calendar calendar = Calendar.getInstance();

        Locale locale_ES = new Locale("es", "ES");

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", locale_ES);

        // Without a stored EndingDate, the far-off default date makes the hours limit win.
        String endingDate = sharedPreferences.getString("EndingDate", "2999-12-31");

        try {

            Date date = format.parse(endingDate);

            calendar.setTime(date);

            // Moves from midnight to the last millisecond of that day: 86,400,000 − 1 = 86,399,999
            // ms later.
            calendar.add(Calendar.MILLISECOND, 1000 * 60 * 60 * 24 - 1);

        } catch (Exception e) {

            // If parsing fails, calendar keeps the current time, so expiry becomes now unless the
            // hours limit is earlier.
            e.printStackTrace();

        }

        long endingDateInMillis =  calendar.getTimeInMillis();

        Log.d(TAG, "test");

        if (endingDateInMillis < redemptionFinalTime) {

            return endingDateInMillis;

        }

        return redemptionFinalTime;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnHomeInteractionListener) {
            mListener = (OnHomeInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnHomeInteractionListener {

        void onHomeInteraction();

    }

    public void buildURL() {

        Log.d(TAG, "Density: " + getResources().getDisplayMetrics().densityDpi);

        if (ENVIROMENT == Utils.Enviroments.PRODUCTION) {

            url = Utils.backendUrl("https://app.example") + "/v3_beta/secciones/home/";

        } else {

            url = Utils.backendUrl("https://sandbox.app.example") + "/v3_beta/secciones/home/";

        }

        // The resulting address is the backend base, the home section path, the campaignId, then
        // "android/" and a density file name.
        url += sharedPreferences.getString("campaignId", "") + "/";

        url += "android/";

        // Rounds the screen density up to the next standard bucket. For example, 400 dpi is above
        // XHIGH (320) and within XXHIGH (480), so the file becomes xxhdpi.jpg. Anything above
        // XXHIGH uses xxxhdpi.jpg.
        int density = getResources().getDisplayMetrics().densityDpi;

        if (density <= DisplayMetrics.DENSITY_LOW) {
            density = DisplayMetrics.DENSITY_LOW;
        } else if (density <= DisplayMetrics.DENSITY_MEDIUM) {
            density = DisplayMetrics.DENSITY_MEDIUM;
        } else if (density <= DisplayMetrics.DENSITY_HIGH) {
            density = DisplayMetrics.DENSITY_HIGH;
        } else if (density <= DisplayMetrics.DENSITY_XHIGH) {
            density = DisplayMetrics.DENSITY_XHIGH;
        } else if (density <= DisplayMetrics.DENSITY_XXHIGH) {
            density = DisplayMetrics.DENSITY_XXHIGH;
        } else {
            density = DisplayMetrics.DENSITY_XXXHIGH;
        }
        switch (density) {
            case DisplayMetrics.DENSITY_XXXHIGH:
                url += "xxxhdpi.jpg";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                url += "xxhdpi.jpg";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                url += "xhdpi.jpg";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                url += "hdpi.jpg";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                url += "mdpi.jpg";
                break;
            case DisplayMetrics.DENSITY_LOW:
                url += "ldpi.jpg";
                break;
            default:
                url = Utils.GET_IMAGE_VOZ;
                url += sharedPreferences.getString("HomeUrl", "");
                break;
        }

        Log.d(TAG, url);

    }

    private String buildErrorUrl() {

        return Utils.GET_IMAGE_VOZ + sharedPreferences.getString("HomeUrl", "");

    }

    public void checkImage() {

        // Only the day of month is compared with the day stored by onGetImageResponse. The -1
        // default, when nothing is stored, always triggers a fetch.
        int today = calendar.get(calendar.DAY_OF_MONTH);

        int lastUpdateDay = sharedPreferences.getInt("LastImageUpdate", -1);

        String couponCode = sharedPreferences.getString("couponCode", "");

        if (today != lastUpdateDay) {

            VozWebServices vozWebServicesInstance = new VozWebServices(getActivity());

            vozWebServicesInstance.getImageDelegate = this;

            vozWebServicesInstance.getImageFromCoupon(couponCode);

        }

    }

    public void styleFragment() {

        sharedStyles.accentuationText(expirationDate);

    }

    /**
     * On a failed load, it retries with buildErrorUrl, which is GET_IMAGE_VOZ plus the stored
     * HomeUrl.
     */
    private Callback picassoCallback = new Callback() {
        @Override
        public void onSuccess() {
            Log.d(TAG, "Loaded image");
        }

        @Override
        public void onError() {

            Picasso.with(getActivity())
                    .load(buildErrorUrl())
                    .into(homeImage);

        }
    };

    @Override
    public void onGetImageResponse(String newUrl) {

        Log.d(TAG, newUrl);

        // The reload uses url, the density-specific address, not newUrl. Saving newUrl changes
        // what buildErrorUrl returns on a later failure.
        if (!newUrl.equals(sharedPreferences.getString("HomeUrl", ""))) {

            // NO_CACHE for both memory and network forces a fresh download instead of showing the
            // earlier copy.
            Picasso.with(getActivity())
                    .load(url)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(homeImage, picassoCallback);

            sharedPreferences.edit().putString("HomeUrl", newUrl).apply();

        }

        // The day is recorded even when the name is unchanged, so checkImage skips the request for
        // the rest of that day.
        sharedPreferences.edit().putInt("LastImageUpdate", calendar.get(calendar.DAY_OF_MONTH)).apply();

    }

}
