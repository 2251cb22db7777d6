/*
 * Displays the redeemed coupon's terms and conditions. onCreate rebuilds the coupon from the JSON
 * stored in the "com.solravo" preferences, shows its terms as HTML in a scrollable text view, and
 * the accept button closes the screen. For every coupon type except VOZ, styleView recolours the
 * card, title, text and button from the campaign.
 */
package com.solravo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import io.cordova.publifon.R;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;

public class TermsCondsActivity extends AppCompatActivity {
    private CardView cardView;
    private String terms_conditions;
    private TextView terms_title_tv;
    private TextView terms_tv;
    private Button accept_btn;
    private RedeemedCouponModel couponObject;
    private ExtendedValidationActivity.CouponType couponType;
    private SharedStyles sharedStyles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conds);
        SharedPreferences sharedPreferences =
                getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        String jsonResponse = sharedPreferences.getString("jsonResponse", "");
        couponObject = Utils.getCouponObject(jsonResponse);
        // The stored ordinal indexes values(), the same way SuccessActivity reads it, so both
        // screens depend on the enum order.
        couponType = ExtendedValidationActivity.CouponType.values()[sharedPreferences
                        .getInt("couponType", -1)];
        sharedStyles = new SharedStyles(this, couponObject);

        //terms text from the stored coupon campaign
        terms_conditions = couponObject.getCampaign().getTermsConditions();

        accept_btn = findViewById(R.id.call_button);
        terms_tv = findViewById(R.id.terms_complete);

        // The flags overload of Html.fromHtml exists from API 24; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            terms_tv.setText(Html.fromHtml(terms_conditions, Html.FROM_HTML_MODE_COMPACT));
        } else {
            terms_tv.setText(Html.fromHtml(terms_conditions));
        }

        // Lets the text view scroll its own content without a surrounding ScrollView.
        terms_tv.setMovementMethod(new ScrollingMovementMethod());


        accept_btn.setOnClickListener((view) ->
        {
            TermsCondsActivity.this.finish();
        });
        cardView = findViewById(R.id.phone_confirmation);
        terms_title_tv = findViewById(R.id.contact_name);


        // VOZ coupons keep the layout's default colours.
        if (couponType != ExtendedValidationActivity.CouponType.VOZ) {

            styleView();
        }
    }

    private void styleView() {
        // Color.parseColor throws IllegalArgumentException if the campaign's background colour
        // string is not in a recognised form.
        int backgroundColor = Color.parseColor(couponObject.getCampaign()
                .getBackgrounColor());
        cardView.setCardBackgroundColor(backgroundColor);

        sharedStyles.commonText(terms_title_tv);
        sharedStyles.commonText(terms_tv);
        sharedStyles.commonButton(accept_btn);
    }

}
