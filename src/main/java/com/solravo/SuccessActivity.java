/*
 * Shows the result screen after a coupon is redeemed and decides where the user goes next.
 * onCreate rebuilds the coupon from the JSON stored in the "com.solravo" preferences, takes the
 * coupon type from its stored ordinal and saves the redemption time. hasDatosInfo then applies
 * campaign colours and logo and computes the remaining hours for every type except VOZ. The switch
 * fills the list with the coupon's applications for data types, or with one calls entry for voice
 * types. Remaining hours come from hoursUntilExpiration, which measures from redemption to the
 * earlier of the coupon's validity end and the campaign's end.
 */
package com.solravo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.solravo.emergencyContact.SliderEmergency;
import com.solravo.voz.VozActivity;

import io.cordova.publifon.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.SuccessApplicationsAdapter;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.Applications;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;

public class SuccessActivity extends AppCompatActivity {

    private ConstraintLayout activitySuccessConstraintLayout;
    private TextView sponsorMessageTextView;
    private TextView clickToStartTextView;
    private TextView congratulationsTextView;
    private String sponsor, formatedFreeHrs, jsonResponse;
    /**
     * Filled only in hasDatosInfo, which skips VOZ; datosSuccess reads it, while vozSuccess
     * computes its own hours.
     */
    private int freeHrs;
    SharedPreferences sharedPreferences;
    private ImageButton clickImageButton;
    //---------GENERANDO CUPON OBJECT-------------------------------------------
    private RedeemedCouponModel couponObject;
    /**
     * Decoded from the ordinal stored under "couponType", so the order of the enum constants must
     * match what was stored.
     */
    private ExtendedValidationActivity.CouponType couponType;
    private ListView couponApplicationsListView;
    private ArrayList<Applications> couponApplicationsArrayList;
    private SuccessApplicationsAdapter successApplicationsAdapter;

    //-------STYLES----
    private SharedStyles sharedStyles;
    private Button startButton;
    private  ImageView sponsorImageView;
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";
    private static final int IMPORT_PROFILE = 231;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);

        // generando cupon objeto
        sharedPreferences = getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        jsonResponse = sharedPreferences.getString("jsonResponse", "");
        couponObject = Utils.getCouponObject(jsonResponse);
        // The stored int indexes values(); reordering the enum constants would map a saved coupon
        // to a different type.
        couponType = ExtendedValidationActivity.CouponType.values()[sharedPreferences.getInt("couponType", -1)];
        sharedPreferences.edit().putString("hasCoupon", "").apply();
        startButton = findViewById(R.id.startButton);
        startButton.setOnClickListener((view) -> {
            AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.3F);
            startButton.startAnimation(buttonClick);

            // This local shadows the field and reads a different file, MY_SHARED_PREFRENCE, where
            // the redeem flow type is kept.
            SharedPreferences sharedPreferences = getSharedPreferences(MY_SHARED_PREFRENCE,
                    Context.MODE_PRIVATE);
            String flowValue = sharedPreferences.getString("redeem_type", "");
            Intent intent = null;

            //regresar segun tipo de flujo que selecciono
            if (Objects.equals(flowValue, "cupon")) {
                // Data, data-selection and combo coupons go to MainActivity, and voice types go to
                // VozActivity. The same choice repeats for "qr" and for any unknown flow, so only
                // "boton_emergencia" routes differently.
                intent = couponType == ExtendedValidationActivity.CouponType.DATOS
                        || couponType == ExtendedValidationActivity.CouponType.SELECCION_DATOS
                        || couponType == ExtendedValidationActivity.CouponType.COMBO ?
                        new Intent(SuccessActivity.this, MainActivity.class)
                        : new Intent(SuccessActivity.this, VozActivity.class);

                startActivity(intent);
                finish();

            } else if(Objects.equals(flowValue, "qr")) {
                intent = couponType == ExtendedValidationActivity.CouponType.DATOS
                        || couponType == ExtendedValidationActivity.CouponType.SELECCION_DATOS
                        || couponType == ExtendedValidationActivity.CouponType.COMBO ?
                        new Intent(SuccessActivity.this, MainActivity.class)
                        : new Intent(SuccessActivity.this, VozActivity.class);

                startActivity(intent);
                finish();

            } else if(Objects.equals(flowValue, "boton_emergencia")) {

                // The emergency flow opens the emergency slider whatever the coupon type.
                intent = new Intent(this, SliderEmergency.class);
                startActivity(intent);
                finish();

            } else {
                intent = couponType == ExtendedValidationActivity.CouponType.DATOS
                        || couponType == ExtendedValidationActivity.CouponType.SELECCION_DATOS
                        || couponType == ExtendedValidationActivity.CouponType.COMBO ?
                        new Intent(SuccessActivity.this, MainActivity.class)
                        : new Intent(SuccessActivity.this, VozActivity.class);
                startActivity(intent);
                finish();
            }

        });

        //------------------------------------------------------------------------

        activitySuccessConstraintLayout = findViewById(R.id.activitySuccessConstraintLayout);
        // White is only the starting background; hasDatosInfo replaces it with the campaign colour
        // for every type except VOZ.
        activitySuccessConstraintLayout.setBackgroundColor(Color.parseColor("#ffffff"));


        sponsorMessageTextView = findViewById(R.id.sponsorMessageTextView);
        sponsorMessageTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        // getting the ImageView reference of the sponsor
        sponsorImageView = findViewById(R.id.sponsorImageView);

        clickToStartTextView = findViewById(R.id.clickToStartTextView);
        clickToStartTextView.setTextColor(getResources().getColor(R.color.colorPrimary));

        congratulationsTextView = findViewById(R.id.congratulationsTextView);
        congratulationsTextView.setTextColor(getResources().getColor(R.color.colorPrimary));

        clickImageButton = findViewById(R.id.clickImageButton);
        // Unlike the start button, this one always opens the emergency slider; calling finish()
        // before startActivity only marks this activity to close, so the new one still starts.
        clickImageButton.setOnClickListener((view) -> {
            AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.3F);
            clickImageButton.startAnimation(buttonClick);

            Toast.makeText(SuccessActivity.this, "Felicidades!!", Toast.LENGTH_SHORT).show();
            SuccessActivity.this.finish();
            Intent intent  = new Intent(SuccessActivity.this,SliderEmergency.class);
            startActivity(intent);
        });
        couponApplicationsListView = findViewById(R.id.couponApplcationsListView);

        // This must run before hasDatosInfo, because savingCouponState and hoursUntilExpiration
        // read "couponDateAndTimeRedemption" back from preferences.
        sharedPreferences.edit().putString("couponDateAndTimeRedemption", Utils.getCouponDateAndTimeRedemption())
                .apply();
        hasDatosInfo();
        // COMBO and SELECCION_DATOS share the data screen and SELECCION_VOZ the voice screen; any
        // other value leaves the list without an adapter.
        switch (couponType) {
            case VOZ:
                vozSuccess();
                break;
            case DATOS:
                datosSuccess();
                break;
            case COMBO:
                datosSuccess();
                break;
            case SELECCION_DATOS:
                datosSuccess();
                break;
            case SELECCION_VOZ:
                vozSuccess();
                break;
            default:
                break;
        }
    }

    /**
     * Empty on purpose so the back key does nothing; the screen can be left only through its two
     * buttons.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * Writes the expiry date only once: after couponIsActivated is stored as true, later calls
     * leave the saved date unchanged.
     */
    public void savingCouponState() {
        //cupon de voz y datos se guarda el flag de couponIsAcctivated
        boolean isCouponActivated = sharedPreferences.getBoolean("couponIsActivated", false);

        if(!isCouponActivated) {

            //guardo la fecha de expiracion
            sharedPreferences.edit().putString("couponExpireDate",
                    Utils.getExpireDate(Utils.getTotalCouponHrs(couponObject) / 24, Utils.getTotalCouponHrs(couponObject) % 24, this))
                    .apply();
            //guardo el flag true de activar cupon
            sharedPreferences.edit().putBoolean("couponIsActivated", true).apply();
        }
    }

    /**
     * Styles every type except VOZ, so for VOZ sharedStyles stays null and is handed to the
     * adapter as null in vozSuccess.
     */
    private void hasDatosInfo() {
        if (couponType == ExtendedValidationActivity.CouponType.DATOS || couponType == ExtendedValidationActivity.CouponType.COMBO
                || couponType == ExtendedValidationActivity.CouponType.SELECCION_DATOS || couponType == ExtendedValidationActivity.CouponType.SELECCION_VOZ ) {

            sharedStyles = new SharedStyles(this, couponObject);
            savingCouponState();
            Utils.printCouponInfo(couponObject);
            sponsor = couponObject.getCompany().getName();
            // Passing false lets defineExpirationMilis choose its branch by coupon type alone.
            freeHrs = hoursUntilExpiration(false);

            //----------------------------------------------------------------------------------------
            GradientDrawable gradientDrawable =
                    (GradientDrawable) getResources().getDrawable(R.drawable.button_borderline);
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // on an unrecognised campaign colour string.
            gradientDrawable.setStroke(2, Color.parseColor(couponObject.getCampaign().getTextColor()));

            // setBackground exists only from API 16; older versions fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startButton.setBackground(gradientDrawable);
            } else {
                startButton.setBackgroundDrawable(gradientDrawable);
            }

            startButton.setTextColor(ColorStateList.valueOf(Color.parseColor(couponObject.getCampaign().getTextColor())));
            activitySuccessConstraintLayout.setBackgroundColor(Color.parseColor(couponObject.getCampaign().getBackgrounColor()));
            // setStatusBarColor exists only from API 21, so older devices keep the theme's status
            // bar colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor(couponObject.getCampaign().getBackgrounColor()));
            }
            clickToStartTextView.setTextColor(ColorStateList.valueOf(Color.parseColor(couponObject.getCampaign().getTextColor())));
            congratulationsTextView.setTextColor(ColorStateList.valueOf(Color.parseColor(couponObject.getCampaign().getTextColor())));
            sponsorMessageTextView.setTextColor(ColorStateList.valueOf(Color.parseColor(couponObject.getCampaign().getTextColor())));
            Glide.with(this).load(couponObject.getCompany().getLogoURL()).into(sponsorImageView);
            clickImageButton.setColorFilter(Color.parseColor(couponObject.getCampaign().getAccentuationColor()));
        }

    }

    private void datosSuccess() {

        // Relies on freeHrs already computed in hasDatosInfo, which covers every type that reaches
        // this method.
        formatDayWord(freeHrs);
        // Only COMBO appends the free-calls phrase to the unlimited-data message.
        sponsorMessageTextView.setText("Te regala datos ilimitados" + (couponType == ExtendedValidationActivity.CouponType.COMBO ? " y llamadas gratis" : ""));

        couponApplicationsArrayList = couponObject.getApplications();
        // Reverses the coupon's own list in place, so rows appear in the opposite order to the
        // stored data.
        Collections.reverse(couponApplicationsArrayList);

        successApplicationsAdapter = new SuccessApplicationsAdapter(this, R.layout.applications_list_item,
                couponApplicationsArrayList, sharedStyles) {
            // Returning false makes every row non-clickable, so the list is display only.
            public boolean isEnabled(int position) {
                return false;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row built by the base adapter is recoloured with the campaign's text
                // colour, and its icon gets the accent colour.
                View v = super.getView(position, convertView, parent);
                TextView serviceNameTextView = v.findViewById(R.id.serviceNameTextView);
                TextView hoursTextView = v.findViewById(R.id.hoursTextView);
                serviceNameTextView.setTextColor(ColorStateList.valueOf(Color.parseColor(couponObject.getCampaign().getTextColor())));
                hoursTextView.setTextColor(ColorStateList.valueOf(Color.parseColor(couponObject.getCampaign().getTextColor())));
                ImageView applicationImageView = v.findViewById(R.id.applicationImageView);
                applicationImageView.setColorFilter(Color.parseColor(couponObject.getCampaign().getAccentuationColor()));
                return v;
            }
        };

        couponApplicationsListView.setAdapter(successApplicationsAdapter);

    }

    private void vozSuccess() {

        // For VOZ, hoursUntilExpiration measures from the stored redemptionTimestamp rather than
        // the formatted redemption date.
        int hrsToExpire = hoursUntilExpiration(false);
        // loading the logo
        if (couponType == ExtendedValidationActivity.CouponType.VOZ) {
            Glide.with(this).load(R.drawable.ic_logo_publifon).into(sponsorImageView);
            formatDayWord(hrsToExpire);
        }
        sponsorMessageTextView.setText("Te regala llamadas ilimitadas");
        // A single built row, so a voice coupon shows in the same list layout as data coupons,
        // with its remaining hours as the value.
        Applications applications = new Applications(33, "Llamadas Gratis", hrsToExpire, 0,
                R.drawable.ic_phone_in_talk_black_24dp, new String[]{getPackageName()});
        couponApplicationsArrayList = new ArrayList<>();
        couponApplicationsArrayList.add(0, applications);

        successApplicationsAdapter = new SuccessApplicationsAdapter(this, R.layout.applications_list_item,
                couponApplicationsArrayList, sharedStyles) {
            public boolean isEnabled(int position) {
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Only SELECCION_VOZ has campaign colours, so VOZ rows keep the adapter's own
                // styling.
                if (couponType == ExtendedValidationActivity.CouponType.SELECCION_VOZ) {
                    TextView serviceNameTextView = v.findViewById(R.id.serviceNameTextView);
                    TextView hoursTextView = v.findViewById(R.id.hoursTextView);
                    serviceNameTextView.setTextColor(ColorStateList.valueOf(Color.parseColor(couponObject.getCampaign().getTextColor())));
                    hoursTextView.setTextColor(ColorStateList.valueOf(Color.parseColor(couponObject.getCampaign().getTextColor())));
                }
                return v;
            }
        };

        couponApplicationsListView.setAdapter(successApplicationsAdapter);
    }

    public void formatDayWord(int freeHrs) {

        // Worked examples: 50 gives "2 días y 2 hrs", 48 gives "2 días", 25 gives "1 día y 1 hrs"
        // and 5 gives "5 hrs".
        int diasToExpire = freeHrs / 24;
        // Singular only for exactly one day; with zero days the word is not used at all.
        String dias = (diasToExpire != 1) ? " días" : " día";

        if (diasToExpire == 0) {
            formatedFreeHrs = String.valueOf(freeHrs % 24) + " hrs";
        } else {
            int horasToExpire = freeHrs % 24;
            if (horasToExpire != 0) {
                formatedFreeHrs = String.valueOf(diasToExpire) + dias + " y " + String.valueOf(horasToExpire) + " hrs";
            } else {
                formatedFreeHrs = String.valueOf(diasToExpire) + dias;
            }
        }
    }

    // IMPORTANTE FUNCION: FECHA VALIDACIÓN CUPON:
    private long defineExpirationMilis(boolean validateExpirationByCampaign) {
        // Returns the earlier of the coupon validity end and the last millisecond of the campaign
        // end date. Data types with a false flag start from couponDateAndTimeRedemption, use total
        // coupon hours and parse "dd-MMM-yyyy" in Spanish; voice types, or a true flag, use
        // Hours_Valid, redemptionTimestamp and "yyyy-MM-dd".
        long validMilis;
        long initialTimeMilis;
        long campaignTimeMilis = 0;

        if (couponType != ExtendedValidationActivity.CouponType.VOZ && couponType != ExtendedValidationActivity.CouponType.SELECCION_VOZ && !validateExpirationByCampaign) {
            validMilis = 60L * 60L * 1000L * Long.valueOf(Utils.getTotalCouponHrs(couponObject));
            initialTimeMilis = Utils.formatToMilis(sharedPreferences
                    .getString("couponDateAndTimeRedemption", ""));
            // Defaults to a far-future end date when none is stored, so coupon validity alone then
            // limits expiry.
            String campaignFinishTime = sharedPreferences.getString("campaignExpireDate", "01-enero-2999");
            try {
                Date dateString = new SimpleDateFormat("dd-MMM-yyyy", Utils.SPANISH_LOCALE).parse(campaignFinishTime);
                // Adding 86399999 ms (one day minus 1 ms) to the parsed midnight gives
                // 23:59:59.999 of the campaign's last day.
                Timestamp timeStampDate = new Timestamp(dateString.getTime());
                // timestamp que al 23:59 del dia final de la campaña
                campaignTimeMilis = timeStampDate.getTime() + (86399999);
            } catch (Exception e) {
                // On a parse failure campaignTimeMilis stays 0, and the comparison below then
                // returns 0 as the expiry.
                e.printStackTrace();
            }
        } else {
            // Hours_Valid and redemptionTimestamp both default to 0, so when they are absent the
            // validity period ends at time 0.
            validMilis = 60L * 60L * 1000L * Long.valueOf(sharedPreferences
                    .getInt("Hours_Valid", 0));
            initialTimeMilis = sharedPreferences.getLong("redemptionTimestamp",
                    0);
            String finishDateString = sharedPreferences.getString("EndingDate", "2999-12-31");
            try {

                Date dateString = new SimpleDateFormat("yyyy-MM-dd", Utils.SPANISH_LOCALE).parse(finishDateString);
                Timestamp timeStampDate = new Timestamp(dateString.getTime());
                // timestamp que al 23:59 del dia final de la campaña
                campaignTimeMilis = timeStampDate.getTime() + (86399999);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // si el tiempo de validez de cupón es mayor la fecha final de campaña
        // se le pone como expiracion la fecha final de campaña
        if((initialTimeMilis + validMilis) >= campaignTimeMilis) {
            // Example: redeemed today at 10:00 with 72 valid hours, but the campaign ends
            // tomorrow, so this returns tomorrow at 23:59:59.999.
            return campaignTimeMilis;
        }

        return initialTimeMilis + validMilis;
    }

    // obtiene las horas desde la redención hasta la expiración del cupón
    private int hoursUntilExpiration(boolean validateExpirationByCampaign) {

        long timeNow = 0;

        // Only VOZ starts from redemptionTimestamp here; SELECCION_VOZ starts from the formatted
        // date string, even though defineExpirationMilis uses redemptionTimestamp for it.
        if(couponType == ExtendedValidationActivity.CouponType.VOZ) {
            timeNow = sharedPreferences.getLong("redemptionTimestamp",0);
        } else {
            // datos
            String currentDateAndTime = sharedPreferences
                    .getString("couponDateAndTimeRedemption", "");
            timeNow = Utils.formatToMilis(currentDateAndTime);
        }

        // Integer division truncates, so 71.9 hours left gives 71; the long is then narrowed to
        // int.
        long hoursDiff = (defineExpirationMilis(validateExpirationByCampaign) - timeNow)
                / (3600L * 1000L);
        return (int) hoursDiff;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //--------------------------
        SharedPreferences settings =
                getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Zeroes "hours" in MY_SHARED_PREFRENCE every time this activity is destroyed, including
        // on a configuration change.
        editor.putInt("hours", 0).apply(); // reset stored hours

    }
}
