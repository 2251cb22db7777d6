/*
 * Shows an about screen with the installed app version plus an environment letter, and closes when
 * the accept button is pressed. onCreate reads the saved coupon JSON and coupon type from the
 * "com.solravo" preferences. For any coupon type other than VOZ it builds a SharedStyles from the
 * coupon, and styleView then colors the card and styles the texts and button with it. For VOZ
 * neither is used, so the layout keeps its default look.
 */
package com.solravo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.solravo.ExtendedValidationActivity.CouponType;

import io.cordova.publifon.R;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;

public class AboutActivity extends AppCompatActivity {

    private TextView aboutTurisfonTextView;
    private TextView titleAppVersionTextView;
    private TextView appVersionTextView;
    private CardView cardView;
    private Button acceptButton;
    private String appVersion;
    private ImageView appIcon;
    private SharedStyles sharedStyles;
    private CouponType couponType;
    private RedeemedCouponModel couponObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        SharedPreferences sharedPreferences = getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        String jsonResponse = sharedPreferences.getString("jsonResponse","");
        // The stored JSON is parsed into the coupon model whose campaign supplies the card color
        // in styleView.
        couponObject = Utils.getCouponObject(jsonResponse);

        int couponTypeValue = sharedPreferences.getInt("couponType", -1);
        // The stored int is used as an ordinal, so it must match the position of a CouponType
        // constant.
        couponType = CouponType.values()[couponTypeValue];

        if (couponType != CouponType.VOZ) {
            sharedStyles = new SharedStyles(this,couponObject);
        }
        try {
            // versionName comes from this package's manifest; if the lookup throws, appVersion
            // stays null and only the stack trace is printed.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        aboutTurisfonTextView = findViewById(R.id.title);
        titleAppVersionTextView = findViewById(R.id.title_app_version);
        appVersionTextView = findViewById(R.id.app_version_textview);
        cardView = findViewById(R.id.card);
        acceptButton = findViewById(R.id.accept_button);
        appIcon = findViewById(R.id.app_icon);

        // Environment marker appended to the version, derived from the backend URL
        String env = "";

        // Checks run in this order, so a URL containing both "sand" and "ec2" is marked S; for
        // example versionName 2.3 with such a URL shows "2.3.S".
        if (Utils.SUSPEND_BASE_URL.contains("sand")){
            env = "S";
        }
        else if (Utils.SUSPEND_BASE_URL.contains("ec2")){
            env = "PP";
        }
        else {
            env = "P";
        }

        appVersionTextView.setText(appVersion + "." + env);

        acceptButton.setOnClickListener(view -> {
            finish();
        });
        if (couponType != CouponType.VOZ) {
            styleView();
        }
    }

    /**
     * Needs sharedStyles, which onCreate creates only for non-VOZ types, and a campaign background
     * color string that Color.parseColor accepts, such as "#RRGGBB".
     */
    private void styleView(){
        int backgroundColor = Color.parseColor(couponObject.getCampaign().getBackgrounColor());
        cardView.setCardBackgroundColor(backgroundColor);
        sharedStyles.commonText(aboutTurisfonTextView);
        sharedStyles.commonText(titleAppVersionTextView);
        sharedStyles.commonText(appVersionTextView);
        sharedStyles.commonButton(acceptButton);
    }
}
