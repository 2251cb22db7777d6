/*
 * Coupon redemption screen: it reads a code, either typed in or passed as the "value" extra,
 * checks connectivity and runtime permissions, and hands the code to ExtendedValidationActivity.
 * On creation it reads the "com.solravo" preferences left by earlier redemptions. A stored expiry
 * or suspension message shows a Snackbar, a pending suspension starts polling the suspend web
 * service, and a still-linked coupon forwards straight to the data, voice or emergency screen.
 * UnlinkCouponRequest answers return through unlinkProcessResult, which parses them and, on an
 * expire or suspend result, wipes the stored coupon and stops the handler loop. A GetVersionCode
 * lookup reports a version to onVersionCodeResult, which opens the store page when it differs from
 * the installed one.
 */
package com.solravo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.solravo.emergencyContact.emergencyActivity;
import com.solravo.publifon3.RedemptionSelectionActivity;
import com.solravo.voz.VozActivity;

import io.cordova.publifon.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import solravo.Utils.GetVersionCode;
import solravo.Utils.ObjectSerializer;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;
import solravo.service.UnlinkCouponRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertCodeActivity extends AppCompatActivity implements UnlinkCouponRequest.OnRequestResult, GetVersionCode.VersionCode {

    /**
     * Assigned to the current instance in onCreate; nothing in this class clears it.
     */
    public static Activity insertCodeActivity;
    /**
     * The result of this request (made on creation) is ignored by onRequestPermissionsResult; only
     * OTHER_PERMISSION_REQUEST, sent from the geolocation dialog, continues to validation.
     */
    private final int FIRST_PERMISSION_REQUEST = 111;
    private final int OTHER_PERMISSION_REQUEST = 112;
    /**
     * Written only by checkIfCellularDataIsEnabled, which runs only while Wi-Fi is off; otherwise
     * it keeps its last value, false until the first check.
     */
    boolean mobileDataEnabled;
    private ImageButton backButton;
    private Button nextButton;
    private EditText answerEditText;
    private TextView screenTitleTextView;
    /**
     * Parsed from the stored jsonResponse in onCreate; the web service calls read the VPN username
     * from it.
     */
    public static RedeemedCouponModel couponObject;
    /**
     * Static so that the dialog and permission callbacks forward the same space-stripped code that
     * the button produced.
     */
    private static String couponValue;
    private String jsonResponse;
    private SharedPreferences sharedPreferences;
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";
    private ExtendedValidationActivity.CouponType couponType;
    private boolean isSharedPreferencesFilled, lastCouponHasAPIExpiration, isLinked;
    private String expiredTime;
    private ConstraintLayout constrainLayout;
    private Type type;
    public static final int EXPIRE_NOTIFICATION_ID = 1;
    private static final String TAG = InsertCodeActivity.class.getSimpleName();
    boolean hasCouponExpired;
    /**
     * handler and runnable are shared by both polling loops, so removeCallbacks only reaches the
     * runnable created last.
     */
    private Handler handler;
    private Runnable runnable;
    String verName;
    private String firebaseToken;
    private boolean isFromWebForm;

    /**
     * hasPermissions needs all four granted; askForPermissions requests only the ones still
     * missing.
     */
    private final String[] permissions_needed = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS};

    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insert_coupon_layout);

        // Decides in onBackPressed whether the redemption selection screen is restarted.
        isFromWebForm = getIntent().getBooleanExtra("fromWebForm", false);

        String value = null;
        try {
            value = getIntent().getStringExtra("value");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error catastrófico obteniendo QR", Toast.LENGTH_SHORT).show();
        }

        init();

        // Prefills the field with a code passed in the "value" extra; the user still has to press
        // the button.
        if (value != null) {
            answerEditText.setText(value);
        }
        constrainLayout = findViewById(R.id.constrainLayout);

        //Cancel the notification
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the expiry notification posted under EXPIRE_NOTIFICATION_ID, since the user is
        // already on the redemption screen.
        if (manager != null)
            manager.cancel(EXPIRE_NOTIFICATION_ID);

        nextButton.setOnClickListener(view -> {
            AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.3F);
            nextButton.startAnimation(buttonClick);

            // All spaces are removed, so "AB 12 3" becomes "AB123".
            couponValue = answerEditText.getText().toString().replace(" ", "");

            // A fixed username switches Utils to pre-production and reloads its URLs before any
            // other check, so later requests use those URLs.
            if (couponValue.equals("developer@google.com")) { // Swap environment
                Utils.ENVIROMENT = Utils.Enviroments.PRE_PRODUCTION;
                Utils.reloadURLs();
            }

            // Is airplane mode enabled?
            if (Utils.isAirplaneModeOn(this)) {
                Intent intent = new Intent(this, ConnectionWarningActivity.class);
                intent.putExtra("isAirplaneModeOn", true);
                startActivity(intent);
                return;
            }

            // Cellular data is checked only without Wi-Fi. If data is off, that check opens the
            // warning screen itself and leaves mobileDataEnabled false, so the branch below starts
            // nothing more.
            if (!Utils.isWifiConnected(this)) {
                checkIfCellularDataIsEnabled();
            }

            // In production, Wi-Fi counts as the wrong network and the warning screen opens. In
            // other environments the else branch runs with mobileDataEnabled as it last stood.
            if (Utils.isWifiConnected(this) && Utils.ENVIROMENT == Utils.Enviroments.PRODUCTION) {
                Intent intent = new Intent(this, ConnectionWarningActivity.class);
                intent.putExtra("isCellularDataEnabled", true);
                startActivity(intent);
            } else {
                // couponFieldCheck receives the raw text with its spaces, while the stripped
                // couponValue is what gets forwarded.
                if (mobileDataEnabled && Utils.couponFieldCheck(getApplicationContext(), answerEditText.getText().toString())) {
                    if (hasPermissions()) {
                        startActivity(goToMainActivity(couponValue));
                    } else {
                        showAlertDialog();
                    }
                }
            }
        });

        insertCodeActivity = this;
        // Coupon state lives in "com.solravo"; the redeem type is read from the separate
        // MY_SHARED_PREFRENCE file further down.
        sharedPreferences = getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        // True whenever the key exists, including after unlinkUserFromCoupon stores an empty
        // jsonResponse.
        isSharedPreferencesFilled = sharedPreferences.contains("jsonResponse");
        jsonResponse = sharedPreferences.getString("jsonResponse", "");
        couponObject = Utils.getCouponObject(jsonResponse);
        lastCouponHasAPIExpiration = sharedPreferences.getBoolean("hasAPIExpiration", false);
        isLinked = sharedPreferences.getBoolean("isLinked", false);
        hasCouponExpired = sharedPreferences.getBoolean("couponState", false);

        // Check the status of the coupon
        expiredTime = sharedPreferences.getString("expiredTime", "");

        // unlinkUserFromCoupon stores "expiró" or "se suspendió" here, and these contains checks
        // pick the notice. showSnackBar then clears the stored value, so the notice appears once.
        if (expiredTime.contains("suspendió")) {
            expiredTime = "El cupón se ha suspendido";
            type = Type.SUSPEND;
            showSnackBar(expiredTime, type);
        } else if (expiredTime.contains("expiró")) {
            expiredTime = "El cupón ha expirado";
            type = Type.EXPIRE;
            showSnackBar(expiredTime, type);
        }

        // showWiFiDialog also clears couponState and expiredTime.
        if (Utils.isWifiConnected(this))
            showWiFiDialog();
        Log.e("InsertCode", "lastCouponHasAPIExpiration: " + lastCouponHasAPIExpiration);
        Log.e("InsertCode", "isSharedPreferencesFilled: " + isSharedPreferencesFilled);

        // Reached when a coupon response is stored but the API has not yet expired it; the notice
        // text is fixed by Type.EXPIRE whatever expiredTime holds.
        if (!lastCouponHasAPIExpiration && isSharedPreferencesFilled) {

            if (!sharedPreferences.getBoolean("isToastBlocked", false))
                showSnackBar(expiredTime, Type.EXPIRE);

            // Prevent Snackbar from appearing more than once
            sharedPreferences.edit().putBoolean("isToastBlocked", true).apply();
        }

        // Polling continues until parseJSON sees a suspend result; unlinkUserFromCoupon then
        // resets this flag so the next creation does not poll.
        if (sharedPreferences.getBoolean("isWaitingForSuspension", false)) {
            suspendPendingCoupon();

            if (!sharedPreferences.getBoolean("isToastBlocked", false))
                showSnackBar(expiredTime, Type.SUSPEND);

            // Prevent Snackbar from appearing more than once
            sharedPreferences.edit().putBoolean("isToastBlocked", true).apply();
        }

        PackageInfo pInfo = null;

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Kept in verName for comparison against the version reported to onVersionCodeResult.
        verName = pInfo.versionName;
        GetVersionCode getVersionCode = new GetVersionCode(this);
        // The result arrives later through onVersionCodeResult on this instance.
        getVersionCode.delegate = this;

        // A coupon that is still linked and has an API-set expiration skips this screen; finish()
        // keeps back navigation from returning here.
        if (isLinked && lastCouponHasAPIExpiration) {
            // The coupon type is stored as an ordinal index into CouponType.values().
            couponType = ExtendedValidationActivity.CouponType.values()[sharedPreferences.getInt("couponType", -1)];
            if (couponObject.getDataVPN() != null) {
                if (couponObject.getDataVPN().getUsername().equals("developer@google.com")) { // Swap environment
                    Utils.ENVIROMENT = Utils.Enviroments.PRE_PRODUCTION;
                    Utils.reloadURLs();
                }
            }


            SharedPreferences emergencyButtonPreferences = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
            String redeemType = emergencyButtonPreferences.getString("redeem_type", "");
            if (Objects.equals(redeemType, "cupon") || Objects.equals(redeemType, "qr")) {

                Intent intent = null;
                // DATOS, SELECCION_DATOS and COMBO open MainActivity; every other type opens
                // VozActivity. The last else branch repeats this for an unknown redeem type.
                if (couponType == ExtendedValidationActivity.CouponType.DATOS || couponType == ExtendedValidationActivity.CouponType.SELECCION_DATOS || couponType == ExtendedValidationActivity.CouponType.COMBO) {
                    intent = new Intent(this, MainActivity.class);
                } else {
                    intent = new Intent(this, VozActivity.class);
                }
                startActivity(intent);
                finish();
            } else if (Objects.equals(redeemType, "boton_emergencia")) {
                Intent intent = new Intent(this, emergencyActivity.class);
                startActivity(intent);
                finish();
            } else {

                Intent intent;
                if (couponType == ExtendedValidationActivity.CouponType.DATOS || couponType == ExtendedValidationActivity.CouponType.SELECCION_DATOS || couponType == ExtendedValidationActivity.CouponType.COMBO) {
                    intent = new Intent(this, MainActivity.class);
                } else {
                    intent = new Intent(this, VozActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }

        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (Utils.SUSPEND_BASE_URL.contains("sand")) {

        } else if (Utils.SUSPEND_BASE_URL.contains("ec2")) {

        } else {

        }

        // Requests missing permissions up front; whether they are granted is checked again on each
        // validation attempt.
        if (!hasPermissions()) {
            askForPermissions(FIRST_PERMISSION_REQUEST);
        }
    }

    /**
     * Binds the views; it must run before onCreate touches answerEditText or nextButton.
     */
    private void init() {
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener((view) -> {
            finish();
            finish();
        });

        screenTitleTextView = findViewById(R.id.screenTitleTextView);
        screenTitleTextView.setText("Redención de Cupón");

        answerEditText = findViewById(R.id.answerEditText);
        nextButton = findViewById(R.id.nextButton);
    }

    /**
     * getMobileDataEnabled is a hidden ConnectivityManager method reached by reflection. Any
     * failure is logged and leaves mobileDataEnabled true, as the state can't be read.
     */
    private void checkIfCellularDataIsEnabled() {
        // Check if Data is Enabled
        mobileDataEnabled = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            mobileDataEnabled = (Boolean) method.invoke(cm);

            // A false reading opens the warning screen; mobileDataEnabled stays false, so the
            // caller does not continue to validation.
            if (!mobileDataEnabled) {
                // Go to the Connection Warning Activity
                Intent intent = new Intent(this, ConnectionWarningActivity.class);
                intent.putExtra("isCellularDataEnabled", false);

                startActivity(intent);
                return;
            }
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
            mobileDataEnabled = true;
        }
    }

    /**
     * EXPIRE and SUSPEND replace the message with fixed text, so only NONE shows the text passed
     * in. The bar stays until "Cerrar" is pressed. The stored state is then cleared so the next
     * onCreate shows no notice.
     */
    private void showSnackBar(String message, Type type) {

        if (type == Type.EXPIRE) {
            message = "El cupón ha expirado";
        }

        if (type == Type.SUSPEND) {
            message = "El cupón se ha suspendido";
        }

        Snackbar snackbar = Snackbar.make(constrainLayout, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Cerrar", view -> snackbar.dismiss());
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();

        sharedPreferences.edit().putBoolean("couponState", false).apply();
        sharedPreferences.edit().putString("expiredTime", "").apply();
    }

    private void showWiFiDialog() {
        Utils.showWifiDialog(this);

        sharedPreferences.edit().putBoolean("couponState", false).apply();
        sharedPreferences.edit().putString("expiredTime", "").apply();
    }

    /**
     * Builds an intent for ExtendedValidationActivity and stores the code under "cupon" in the
     * "CUPON" preferences. The store happens even if the caller never starts the intent.
     */
    public Intent goToMainActivity(String couponValue) {
        Intent intent = new Intent(this, ExtendedValidationActivity.class);
        getSharedPreferences("CUPON", Context.MODE_PRIVATE).edit().putString("cupon", couponValue).apply();
        intent.putExtra("couponValue", couponValue);
        return intent;
    }

    /**
     * Same decision as the button path, minus the airplane-mode and data checks, so it relies on
     * mobileDataEnabled having been set earlier.
     */
    private void qrCoupon(String value) {
        if (Utils.isWifiConnected(this) && Utils.ENVIROMENT == Utils.Enviroments.PRODUCTION) {
            Intent intent = new Intent(this, ConnectionWarningActivity.class);
            intent.putExtra("isCellularDataEnabled", true);
            startActivity(intent);
        } else {
            if (mobileDataEnabled && Utils.couponFieldCheck(getApplicationContext(), value)) {
                Log.d(TAG, "123456");
                if (hasPermissions()) {
                    Log.d(TAG, "78910");
                    startActivity(goToMainActivity(value));
                } else {
                    showAlertDialog();
                }
            }
        }
    }

    /**
     * Not cancelable. "Ok" either continues with the static couponValue or requests the missing
     * permissions under OTHER_PERMISSION_REQUEST; "No" just closes the dialog.
     */
    public void showAlertDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Para validar tu cupón...")
                .setMessage("Para poder hacer uso del servicio deberás tener activada la geolocalización")
                .setCancelable(false)
                .setPositiveButton("Ok", (dialog, id) -> {
                    if (hasPermissions()) {
                        startActivity(goToMainActivity(couponValue));
                    } else {
                        askForPermissions(OTHER_PERMISSION_REQUEST);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    public boolean hasPermissions() {
        // Below API 23 permissions are granted at install, so every check passes.
        if (Build.VERSION.SDK_INT < 23) { // Runtime permissions only exist from API 23
            return true;
        }

        for (String permission : permissions_needed) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * With location granted but contacts not, only the two contacts permissions are requested.
     * When none are missing, an OTHER_PERMISSION_REQUEST continues directly and a
     * FIRST_PERMISSION_REQUEST does nothing.
     */
    public void askForPermissions(int requestCode) {

        ArrayList<String> permissionsToRequest = new ArrayList<>();

        for (String perm : permissions_needed) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(perm);
            }
        }

        if (!permissionsToRequest.isEmpty()) {
            String[] permissions = new String[permissionsToRequest.size()];
            permissionsToRequest.toArray(permissions);
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            if (requestCode == OTHER_PERMISSION_REQUEST) {
                startActivity(goToMainActivity(couponValue));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the dialog's request continues, and only fine location is checked, so denied
        // contacts permissions do not stop validation.
        if (grantResults.length > 0 && requestCode == OTHER_PERMISSION_REQUEST) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startActivity(goToMainActivity(couponValue));
            }
        }
    }

    /**
     * Runs once immediately and then every 2 seconds, replacing the shared handler and runnable
     * fields.
     */
    public void checkIfCouponHasExpired() {
        handler = new Handler();

        runnable = new Runnable() {
            @Override
            public void run() {

                // Parsing dates and times
                Date currentDate = Utils.getDateFromString(Utils.getCurrentDateAndTime());
                // With no stored expiry date the parse receives an empty string.
                Date expiredCouponDate = Utils.getDateFromString(sharedPreferences.getString("couponExpireDate", ""));

                if (Utils.isCouponExpired(currentDate, expiredCouponDate)) {
                    if (!lastCouponHasAPIExpiration) {
                    }
                }

                handler.postDelayed(this, 2000); // 2 seconds
            }
        };
        runnable.run();
    }

    /**
     * The first run happens immediately, then every 3 seconds until parseJSON gets a suspend
     * result and removes the callback, or the screen is destroyed (its next onCreate polls again).
     */
    public void suspendPendingCoupon() {
        handler = new Handler();

        runnable = new Runnable() {
            @Override
            public void run() {
                Log.e("TEST", "suspendPendingCoupon");
                suspendCouponFromWebService();
                handler.postDelayed(this, 3000); // 3 seconds
            }
        };
        runnable.run();
    }

    /**
     * The request URL is the expire base URL followed by the coupon's VPN username. The delegate
     * is set before execute so that the answer reaches unlinkProcessResult.
     */
    public void expireCouponFromWebService() {
        UnlinkCouponRequest unlinkCouponRequest = new UnlinkCouponRequest(couponObject.getDataVPN().getUsername(),
                sharedPreferences.getString("deviceToken", ""),
                sharedPreferences.getString("apiToken", ""),
                UnlinkCouponRequest.Type.expire);
        unlinkCouponRequest.delegate = this;

        String urlString = Utils.EXPIRE_BASE_URL + couponObject.getDataVPN().getUsername();

        unlinkCouponRequest.execute(urlString);
    }

    /**
     * Same as the expire call, but against the suspend base URL with Type.suspend;
     * suspendPendingCoupon calls it every 3 seconds.
     */
    public void suspendCouponFromWebService() {
        UnlinkCouponRequest unlinkCouponRequest = new UnlinkCouponRequest(couponObject.getDataVPN().getUsername(),
                sharedPreferences.getString("deviceToken", ""),
                sharedPreferences.getString("apiToken", ""),
                UnlinkCouponRequest.Type.suspend);
        unlinkCouponRequest.delegate = this;

        String urlString = Utils.SUSPEND_BASE_URL + couponObject.getDataVPN().getUsername();

        unlinkCouponRequest.execute(urlString);
    }

    @Override
    public void unlinkProcessResult(String output, UnlinkCouponRequest.Type type) {
        // An empty answer is ignored, and the polling loop simply tries again.
        if (!output.isEmpty()) {
            parseJSON(output, type);
        }
    }

    /**
     * If parsing fails, status and message stay empty, so neither branch below fires.
     */
    private void parseJSON(String jsonResponse, UnlinkCouponRequest.Type type) {
        JSONObject jsonObject = null;
        String message = "";
        String response = "";

        try {
            jsonObject = new JSONObject(jsonResponse);

            response = jsonObject.getString("status");
            message = jsonObject.getString("message");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // && binds tighter than ||, so a message containing "expirado" takes this branch whatever
        // the request type. Otherwise the type must be expire and status must parse as true,
        // case-insensitively.
        if (type == UnlinkCouponRequest.Type.expire && !response.isEmpty() && Boolean.valueOf(response) || message.contains("expirado")) {

            unlinkUserFromCoupon("expiró");
            handler.removeCallbacks(runnable);
        }

        // By the same precedence, a message containing "suspendido" unlinks even when it answers
        // an expire request.
        if (type == UnlinkCouponRequest.Type.suspend && !response.isEmpty() && Boolean.valueOf(response) || message.contains("suspendido")) {

            handler.removeCallbacks(runnable);
            unlinkUserFromCoupon("se suspendió");
        }
    }

    @Override
    public void onVersionCodeResult(String output) {
        Log.e("versionCode", "1: " + output);
        Log.e("versionCode", "2: " + verName);

        // Neither split result is read below; the decision compares the whole version strings.
        String[] appVersion = output.split(".");
        String[] appCurrentVersion = verName.split(".");

        if (output != null) {
            if (!output.isEmpty()) {

                // Any difference, older or newer, opens the store page for this package.
                if (!output.equals(verName)) {
                    final String appPackageName = getPackageName();
                    try {
                        // Tries the market scheme first and falls back to the store's web page
                        // when no app handles it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            }
        }
    }

    /**
     * Resets every stored coupon field. hasAPIExpiration becomes true and isLinked false, so the
     * next onCreate no longer forwards past this screen, and couponState true marks the coupon as
     * ended. expiredTime keeps the message ("expiró" / "se suspendió") for the next notice.
     */
    public void unlinkUserFromCoupon(String message) {

        // Each key is applied in its own edit, so every write is queued separately.
        sharedPreferences.edit().putBoolean("isWaitingForSuspension", false).apply();
        sharedPreferences.edit().putBoolean("isUserNotifiedOfCouponExpiration", false).apply();
        sharedPreferences.edit().putBoolean("isSwitchChecked", false).apply();

        sharedPreferences.edit().putString("expiredTime", message).apply();
        sharedPreferences.edit().putBoolean("hasAPIExpiration", true).apply();
        sharedPreferences.edit().putBoolean("isLinked", false).apply();

        sharedPreferences.edit().putString("couponCode", "").apply();
        sharedPreferences.edit().putString("deviceToken", "").apply();

        sharedPreferences.edit().putString("username", "").apply();
        sharedPreferences.edit().putString("password", "").apply();

        sharedPreferences.edit().putString("couponDateAndTimeRedemption", "").apply();
        sharedPreferences.edit().putString("couponExpireDate", "").apply();

        sharedPreferences.edit().putString("jsonResponse", "").apply();

        sharedPreferences.edit().putBoolean("couponIsActivated", false).apply();
        sharedPreferences.edit().putBoolean("saveCertificateLock", false).apply();
        sharedPreferences.edit().putBoolean("couponState", true).apply();

        // Remove everything from the notifications list
        try {
            // The notifications list is replaced by a serialized empty ArrayList; a serialization
            // failure leaves the old list in place.
            sharedPreferences.edit().putString("notifications", ObjectSerializer.serialize(new ArrayList<>())).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the normal back handling first; when opened from the web form it also restarts the
     * redemption selection screen as the only activity in a new task.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (isFromWebForm) {
            Intent i = new Intent(this, RedemptionSelectionActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops whichever polling loop last stored its runnable, so it does not keep running after
        // the screen is gone.
        if (handler != null) handler.removeCallbacks(runnable);
    }

    /**
     * Selects the fixed Snackbar text in showSnackBar; only NONE lets the caller's message
     * through.
     */
    private enum Type {
        EXPIRE, SUSPEND, NONE
    }
}
