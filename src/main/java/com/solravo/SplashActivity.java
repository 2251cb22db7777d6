/*
 * Launch screen that decides where the app goes first. onCreate reads the linking flags from the
 * "com.solravo" preferences and blanks the stored dynamic-link phone number and unique id. It then
 * asks Firebase Dynamic Links whether the launch intent carries a link. If a coupon is already
 * active, a found link routes to the activity saved in the "CuponEnableDis" preferences; otherwise
 * the link's query parameters pick coupon redemption, the QR tutorial or the QR screen. With no
 * link, or when the lookup fails, checkForlinkedCoupon waits out the splash delay and then opens
 * code entry or the tutorial slider, and onDestroy drops that delayed callback.
 */
package com.solravo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.solravo.emergencyContact.emergencyActivity;
import com.solravo.publifon3.QRActivity;
import com.solravo.publifon3.QRTutorialActivity;
import com.solravo.voz.VozActivity;

import io.cordova.publifon.R;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";
    /**
     * Delay in milliseconds before the fallback routing runs; 2000 keeps the splash on screen for
     * two seconds.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    private SharedPreferences sharedPreferences;
    /**
     * Both flags are read once in onCreate and consulted only by the delayed fallback, which
     * chooses code entry only when both are true.
     */
    private boolean isLinked = false;
    private boolean lastCouponHasAPIExpiration = false;
    private static final String COUPON_VALUE = "couponValue";
    /**
     * Created on the main thread with the no-argument constructor, so posted runnables run on the
     * main looper; onDestroy clears it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        sharedPreferences = getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        isLinked = sharedPreferences.getBoolean("isLinked", false);
        //comprobación de terminación de cupón
        lastCouponHasAPIExpiration = sharedPreferences.getBoolean("hasAPIExpiration", false);
        // reset de datos de dynamiclink
        SharedPreferences getDynamicSharePref = this.getSharedPreferences("DynamicLink", Context.MODE_PRIVATE);
        // Blanking these two keys on every launch means the QR tutorial only sees a phone number
        // and id that the current link writes again below.
        SharedPreferences.Editor sharedEditor = getDynamicSharePref.edit();
        sharedEditor.putString("phonenumber", "").apply();
        sharedEditor.putString("uniqueid", "").apply();
        //comprobamos si se accedio desde un dynamiclink para extraer el link
        checkForDynamicLinks();
    }

    private void checkForDynamicLinks(){

        // The lookup is asynchronous; both listeners are tied to this activity, so they are
        // removed if it stops before the result arrives.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(SplashActivity.this, (pendingDynamicLinkData) -> {
                    // A null result means the app was opened without a dynamic link. This case,
                    // and a failed lookup, run the delayed fallback routing.
                    if (pendingDynamicLinkData != null) {
                        Uri deeplink = pendingDynamicLinkData.getLink();
                        if (deeplink != null) {
                            // When a coupon is already active, the link's parameters are ignored
                            // and the user returns to the screen name saved under "Acitivty" in
                            // this same file.
                            SharedPreferences prefs = this.getSharedPreferences("CuponEnableDis", Context.MODE_PRIVATE);
                            Boolean isCouponActive = prefs.getBoolean("CuponEnableDis", false);
                            if(isCouponActive ==true){
                                Boolean isEmergencyActive = prefs.getBoolean("EmergencyBtnActive", false);
                                String activityName = prefs.getString("Acitivty","");
                                // Records in this file that a dynamic link arrived while a coupon
                                // was active, so other screens can read "secondDynamic".
                                prefs.edit().putBoolean("secondDynamic",true).apply();
                                Intent intent1;
                                // The voice or main screen is chosen only when the emergency
                                // button is inactive; an active emergency button, or any other
                                // saved name including the empty default, leads to the emergency
                                // screen.
                                if(activityName.equals("VozActivity") && !isEmergencyActive){
                                    intent1 = new Intent(getApplicationContext(), VozActivity.class);
                                }else if(activityName.equals("MainActivity") && !isEmergencyActive){
                                    intent1 = new Intent(getApplicationContext(), MainActivity.class);
                                }else {
                                    intent1 = new Intent(getApplicationContext(), emergencyActivity.class);
                                }
                                startActivity(intent1);
                                // this will close this activity
                                SplashActivity.this.finish();

                            }else{
                                Log.d(TAG, "This is the Dynamic Link: "+deeplink.toString());
                                // getQueryParameter returns null for an absent parameter, so any
                                // of these four values may be null when passed on.
                                String qrData = deeplink.getQueryParameter("qr");
                                String coupon = deeplink.getQueryParameter("publifonCoupon");
                                String Phone = deeplink.getQueryParameter("phonenumber");
                                String Unique = deeplink.getQueryParameter("uniqueid");
                                Log.e("fhjfdd","phone numer"+Phone+"unique"+Unique);
                                Log.d(TAG, "checkForDynamicLinks()_QRString="+coupon);

                                // These checks search the whole link string, so the coupon
                                // parameter name anywhere in it selects the coupon route, which
                                // wins over the "uniqueid" route.
                                if(deeplink.toString().contains("publifonCoupon")){
                                    // The coupon value, possibly null, reaches
                                    // ExtendedValidationActivity only through the extras built by
                                    // redeemCoupon.
                                    startActivity(redeemCoupon(coupon));
                                    Toast.makeText(SplashActivity.this,"Type coupon!= "+coupon,Toast.LENGTH_SHORT).show();
                                }else{
                                    if (deeplink.toString().contains("uniqueid")){
                                        Intent intent = new Intent(SplashActivity.this, QRTutorialActivity.class);
                                        SharedPreferences getDynamicSharePref = this.getSharedPreferences("DynamicLink", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor sharedEditor = getDynamicSharePref.edit();
                                        // The intent carries no extras, so QRTutorialActivity can
                                        // only get the phone number and id through these
                                        // DynamicLink preference keys.
                                        sharedEditor.putString("phonenumber", Phone).apply();
                                        sharedEditor.putString("uniqueid", Unique).apply();
                                        // start the activity
                                        startActivity(intent);
                                    }else {
                                        Intent intent = new Intent(SplashActivity.this, QRActivity.class);
                                        // The raw "qr" value travels as the "dynamic" extra, while
                                        // the full link text is kept in preferences under
                                        // "deepLink".
                                        intent.putExtra("dynamic", qrData);
                                        SharedPreferences getDynamicSharePref = getSharedPreferences("DynamicLink", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor sharedEditor = getDynamicSharePref.edit();
                                        sharedEditor.putString("deepLink", deeplink.toString()).apply();
                                        // start the activity
                                        startActivity(intent);
                                    }
                                }
                                // this will close this activity
                                SplashActivity.this.finish();
                            }
                        }
                    }else {
                        checkForlinkedCoupon();
                    }
                })
                .addOnFailureListener(SplashActivity.this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d(TAG, "Ups we couldn't retrieve dynamic link data!!");
                        // A failed lookup is handled the same way as a launch without a link.
                        checkForlinkedCoupon();
                    }
                });

    }

    private void checkForlinkedCoupon(){

        // The fallback is posted on this thread's looper and runs after 2000 ms, so the splash
        // layout stays visible for two seconds. Leaving the splash first (onDestroy) drops it.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // Example: isLinked true with hasAPIExpiration false still sends the user to the
                // tutorial slider.
                if(isLinked && lastCouponHasAPIExpiration) {
                    // a coupon has been previously linked
                    // take straight to the insert code activity

                    Intent intent = new Intent(SplashActivity.this, InsertCodeActivity.class);
                    startActivity(intent);
                    // this will close this activity
                    SplashActivity.this.finish();

                }else {
                    Intent intent = new Intent(SplashActivity.this, TutorialSliderActivity.class);
                    startActivity(intent);
                    // this will close this activity
                    SplashActivity.this.finish();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, so the posted fallback cannot
        // start an activity after this one is gone.
        handler.removeCallbacksAndMessages(null);
    }

    // builds the intent to redeem the coupon from the dynamic link
    public Intent redeemCoupon(String couponValue) {
        // The receiver must read the same keys: "isFromSplash", always true here, and
        // COUPON_VALUE.
        Intent intent = new Intent(SplashActivity.this, ExtendedValidationActivity.class);
        intent.putExtra("isFromSplash",true);
        intent.putExtra(COUPON_VALUE, couponValue);
        return intent;
    }
}
