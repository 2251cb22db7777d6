/*
 * Applies one campaign's colors to Android views. The constructor parses the campaign's accent,
 * background and text color strings once into ints, and each public method then paints a given
 * view, dialog, button or menu with them. An invalid color string makes Color.parseColor throw, so
 * construction fails before any method can run. The snackbar method and the menu item text use
 * fixed white and black instead. vectorImageTransparent is static and needs no instance.
 */
package solravo.DynamicStyles;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import io.cordova.publifon.R;

import solravo.model.RedeemedCouponModel.RedeemedCouponModel;

public class SharedStyles {

    private Activity activity;
    private RedeemedCouponModel couponObject;
    private int accentuationColor;
    private int backgroundColor;
    private int textColor;

    public SharedStyles(Activity activity, RedeemedCouponModel couponObject) {

        this.activity = activity;
        this.couponObject = couponObject;

        // The three strings are parsed once here so later calls reuse ints. A value like "#FF0000"
        // becomes an int, while an unknown format throws IllegalArgumentException.
        accentuationColor = Color.parseColor(this.couponObject.getCampaign().getAccentuationColor());
        backgroundColor = Color.parseColor(this.couponObject.getCampaign().getBackgrounColor());
        textColor = Color.parseColor(this.couponObject.getCampaign().getTextColor());
    }

    public void slideMenu(NavigationView navCompany) {

        navCompany.setBackgroundColor(this.activity.getResources().getColor(R.color.white));

        // The list is matched top to bottom against the item's state and the first match wins.
        // Every color below is black, so item text is black in any state.
        int[][] states = new int[][]{

                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{-android.R.attr.state_pressed},  // !pressed
                new int[]{android.R.attr.state_pressed}    // pressed
        };


        int[] colors = new int[]{
                Color.BLACK,
                Color.BLACK,
                Color.BLACK,
                Color.BLACK,
                Color.BLACK
        };

        ColorStateList myList = new ColorStateList(states, colors);

        navCompany.setItemTextColor(myList);

        // Each call adds another header view to the drawer, so calling slideMenu twice shows two
        // headers.
        View headerLayout = navCompany.inflateHeaderView(R.layout.menu_header);

        headerLayout.setBackgroundColor(Color.parseColor(couponObject.getCampaign().getBackgrounColor()));

        ImageView mPhoto = headerLayout.findViewById(R.id.headerImageView);
        TextView textView = headerLayout.findViewById(R.id.headerTextView);

        textView.setBackgroundColor(backgroundColor);
        textView.setTextColor(textColor);

        // Glide loads the company logo URL asynchronously into the header image, tied to the
        // activity's lifecycle.
        Glide.with(this.activity)
                .load(couponObject.getCompany().getLogoURL())
                .into(mPhoto);

    }

    public void couponInfoDialog(Dialog mDialog) {

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));

        CardView cardView = mDialog.findViewById(R.id.couponDetailCardView);
        cardView.setCardBackgroundColor(backgroundColor);

        TextView detailTextView = mDialog.findViewById(R.id.detailTextView);
        detailTextView.setTextColor(textColor);

        TextView redemptionDateTextview = mDialog.findViewById(R.id.redemptionDateTextview);
        redemptionDateTextview.setTextColor(textColor);

        TextView timeLeftTextView = mDialog.findViewById(R.id.timeLeftTextView);
        timeLeftTextView.setTextColor(textColor);

        TextView expireDateTextView = mDialog.findViewById(R.id.expireDateTextView);
        expireDateTextView.setTextColor(textColor);

        TextView couponCodeTextView = mDialog.findViewById(R.id.couponCodeTextView);
        couponCodeTextView.setTextColor(textColor);

        TextView couponExpirationDateTextview = mDialog.findViewById(R.id.redemptionDateTextview);
        couponExpirationDateTextview.setTextColor(textColor);

        TextView couponTimeLeftTextView = mDialog.findViewById(R.id.timeLeftTextView);
        couponTimeLeftTextView.setTextColor(textColor);

        TextView couponExpireDateTextView = mDialog.findViewById(R.id.expireDateTextView);
        couponExpireDateTextView.setTextColor(textColor);

        Button acceptCouponButton = mDialog.findViewById(R.id.acceptUserButton);
        commonButton(acceptCouponButton);

        // This runs after the first line of the method, so the window background ends up
        // transparent and the card carries the campaign background.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    public void tintVozIcon(ImageView voiceImageView) {

        // MULTIPLY multiplies each icon pixel by textColor, so white pixels take exactly the text
        // color and black pixels stay black.
        voiceImageView.setColorFilter(textColor,  android.graphics.PorterDuff.Mode.MULTIPLY);

    }

    public void commonButton(Button button) {

        // The cast requires button_borderline to be a shape drawable; any other drawable type
        // throws ClassCastException.
        GradientDrawable gradientDrawable = (GradientDrawable) activity.getResources().getDrawable(R.drawable.button_borderline);

        // Draws a one-pixel outline in the text color, while the fill stays as the drawable
        // resource defines it.
        gradientDrawable.setStroke(1,textColor);

        // setBackground exists only from API 16, so older devices take the equivalent deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(gradientDrawable);
        } else {
            button.setBackgroundDrawable(gradientDrawable);
        }


        button.setTextColor(textColor);

    }

    public void commonText(TextView textView) {

        // A null view is ignored here, unlike in accentuationText, which would throw.
        if (textView != null){

            textView.setTextColor(textColor);
        }
    }

    public void accentuationText(TextView textView) {
        textView.setTextColor(accentuationColor);
    }

    public void commonCard(CardView cardView) {

        cardView.setCardBackgroundColor(backgroundColor);
    }

    public void layoutBackgroud(View view){

        // The same cast rule as in commonButton applies: backgroud_rounded_w must be a shape
        // drawable, and its rounded shape is kept while its fill becomes backgroundColor.
        GradientDrawable gradientDrawable = (GradientDrawable) activity.getResources().getDrawable(R.drawable.backgroud_rounded_w);

        gradientDrawable.setColor(backgroundColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(gradientDrawable);
        } else {
            view.setBackgroundDrawable(gradientDrawable);
        }

    }

    public void commonSnackBar(Snackbar snackBarDeleteUser) {

        View sbView = snackBarDeleteUser.getView();
        // Uses the fixed white and black app colors, not campaign colors, for the background,
        // message text and action text.
        sbView.setBackgroundColor(this.activity.getResources().getColor(R.color.white));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(this.activity.getResources().getColor(R.color.black));
        snackBarDeleteUser.setActionTextColor(this.activity.getResources().getColor(R.color.black));
    }

    public void commonRadioButton(RadioButton acceptTermsRadiobButton){

        // Button tint lists need API 21, so on older devices the radio button keeps its default
        // look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            acceptTermsRadiobButton.setButtonTintList(ColorStateList.valueOf(accentuationColor));
        }

    }

    public void vectorImageTint(ImageView imageView){

        if (imageView != null){
            imageView.setColorFilter(accentuationColor);
        }

    }

    public static void vectorImageTransparent(ImageView imageView){
        // Being static, it can be called without a campaign, since it relies on no instance color.
        imageView.setColorFilter(Color.parseColor("#00000000"));
    }

    public void commonDialog(Dialog dialog) {

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
    }

}
