/*
 * Runs the coupon redemption step. It gets an API token, picks coordinates, sends one coupon
 * validation request and, on a positive reply, saves the redemption and opens the success screen.
 * onCreate either calls datosTokenValidate at once with default coordinates or starts GPS_Service;
 * in the second case a "location_update" broadcast later calls datosTokenValidate with the current
 * position. datosTokenValidate starts the token request. tokenResult turns its reply into apiToken
 * and calls datosCouponValidation, whose reply comes back through processResult and
 * datosResultValidation. A 40-second CountDownTimer and two one-second Handler loops bound each
 * wait, and isLocked lets only one validation request leave per instance.
 */
package com.solravo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;
import com.solravo.publifon3.QRFragmentsActivity;
import com.solravo.publifon3.RedemptionSelectionActivity;
import com.solravo.publifon3.utils.Publfon3Utils;

import io.cordova.publifon.R;

import java.util.ArrayList;

import solravo.DataBase.DataBaseHelper;
import solravo.Utils.Utils;
import solravo.model.DatosCouponRequestModel;
import solravo.service.APITokenRequest;
import solravo.service.CouponValidationRequest;
import solravo.service.GPS_Service;
import solravo.service.LocationLibrary;
import solravo.voz.WebServices.VozWebServices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own callback for the token request, the validation request, the Google API
 * client, location updates and the VOZ login, so each reply arrives in one of the overriding
 * methods below.
 */
public class ValidateActivity extends AppCompatActivity implements
        CouponValidationRequest.OnRequestResult,
        APITokenRequest.OnTokenResult,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        VozWebServices.LogInResponse {

    /**
     * Opened in onCreate and read by getDatabase; saveCouponInDataBase replaces it with a fresh
     * helper and database.
     */
    SQLiteDatabase sqLiteDatabase;
    /**
     * Points at the "com.solravo" preferences file, which holds the link state, coupon data, VOZ
     * settings and the raw access token.
     */
    SharedPreferences sharedPreferences;

    DataBaseHelper databaseHelper;

    /**
     * Holds "token_type access_token" as built by getToken, or "" when the reply could not be
     * parsed. The 40-second timer's onTick watches it to stop waiting.
     */
    private String apiToken;

    /**
     * Stays null until the Firebase token listener in onCreate fires. The request model and the
     * validation request copy whatever value it holds when they are built.
     */
    private String firebaseToken;

    /**
     * The single validation request sent by datosCouponValidation; its reply returns through
     * processResult.
     */
    public CouponValidationRequest couponValidationRequest;

    private String carrierName;

    private String baseURL;

    /**
     * Read from the "group_id" extra, -1 when absent, and passed unchanged to the validation
     * request.
     */
    private int selectedGroupId;
    private boolean isLinked;

    /**
     * Checked by hasPermissions and askForPermissions; only the missing entries are requested.
     */
    private final String[] permissions_needed = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS
    };

    /**
     * Set to true right after the validation request is executed and never reset, so later calls
     * to datosCouponValidation in the same instance send nothing.
     */
    private boolean isLocked = false;
    /**
     * Set when the 40-second timer runs out. tokenResult then drops any late token reply, because
     * the activity is already finishing.
     */
    private boolean checkTimeExpired = false;


    private static final String ACCESS_TOKEN = "access_token";

    private static final String TOKEN_TYPE = "token_type";

    private static final String EXPIRES_IN = "expires_in";

    private static final String TAG = "ValidateActivity";

    private String couponCode;
    private String phoneNumber;
    private String username;
    private String password;

    /**
     * Built from the ordinal in the "couponType" extra. It decides which replies save VOZ data and
     * is stored as an ordinal by saveGeneralData.
     */
    private ExtendedValidationActivity.CouponType couponType;

    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";

    private DatosCouponRequestModel datosCouponRequestModel;

    private ImageView gifImageView;

    /**
     * Source of the current position; getLocation().getUbicacion() returns the LatLng read by the
     * receiver, tokenResult and onConnected.
     */
    private LocationLibrary ubicacion;

    Runnable runnable;
    Handler handler;
    BroadcastReceiver broadcastReceiver = null;
    CountDownTimer cTimer = null;

    /**
     * Tick counts for the two Handler loops. They are never reset, so each loop counts from its
     * first run.
     */
    int counter = 0, messageCounter = 0;
    Handler mHandler;
    Runnable mRunnable;


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is built once and reused on later resumes. onDestroy unregisters it.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each "location_update" broadcast starts a new token request with the
                    // position ubicacion holds at that moment.
                    LatLng latLng = ubicacion.getLocation().getUbicacion();
                    double latitude = latLng.latitude;
                    double longitude = latLng.longitude;

                    datosTokenValidate(latitude, longitude);
                }
            };
        }

        // Only senders holding Utils.LOCATION_UPDATE_PERMISSION can deliver this broadcast.
        registerReceiver(broadcastReceiver, new IntentFilter("location_update"), Utils.LOCATION_UPDATE_PERMISSION, null);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ubicacion = new LocationLibrary(ValidateActivity.this, "ValidateActivity");
        setContentView(R.layout.activity_validate);
        // Both waits start before the permission check below, so that check must stop them before
        // finishing.
        startTimer();
        messageDisplayTimer();
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        carrierName = manager.getNetworkOperatorName();

        // Normalises the operator name to one of the known carrier keys, or "" for any other
        // operator.
        carrierName = getCarrier(carrierName);
        Log.e("Carrier name: ", carrierName);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "No se han encontrado permisos para hacer uso del GPS.", Toast.LENGTH_LONG).show();
            // Without these two calls the 40-second timer would finish the activity again later,
            // and the message loop would call datosTokenValidate at tick 20 on a finished
            // activity.
            cTimer.cancel();
            mHandler.removeCallbacks(mRunnable);
            finish();
            return;
        }

        // The device token is asked for before any request starts, so its answer comes before
        // the validation request reads it.
        FirebaseApp.initializeApp(this);
        FirebaseInstallations.getInstance().getToken(false).addOnSuccessListener(this, result -> firebaseToken = result.getToken());
        // Logs the field as it stands when the request is issued, which can be before the listener
        // has set it.
        Log.i(TAG, "FIREBASE: " + firebaseToken);

        Log.d(TAG, Utils.getScreenResolution(this));
        // Devices matching Utils.screenSize or the Utils.smallPhoneModel name skip GPS_Service and
        // go straight to the default coordinates. All other devices wait for a location broadcast.
        if (Utils.getScreenResolution(this).equals(Utils.screenSize) || Utils.getDeviceName().equals(Utils.smallPhoneModel)) {
            Log.d(TAG, Utils.getScreenResolution(this));
            datosTokenValidate(Utils.DEFAULT_LATITUDE, Utils.DEFAULT_LONGITUDE);
        } else {
            Log.d(TAG, "serviceStarter()");
            serviceStarter();
        }


        int intCouponType = getIntent().getIntExtra("couponType", -1);
        // The extra is used as an index into CouponType.values(), so it must be present and in
        // range; the -1 default would index outside the array and throw.
        couponType = ExtendedValidationActivity.CouponType.values()[intCouponType];
        selectedGroupId = getIntent().getIntExtra("group_id", -1);

        couponCode = getIntent().getStringExtra("couponCode");
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        Log.d(TAG, "TIPO DE CUPON: " + couponType);

        databaseHelper = new DataBaseHelper(this);
        sqLiteDatabase = databaseHelper.getWritableDatabase();

        sharedPreferences = getSharedPreferences("com.solravo", Context.MODE_PRIVATE);

        isLinked = sharedPreferences.getBoolean("isLinked", false);

    }

    /**
     * Gives the whole location and token wait 40 seconds, ticking each second. A tick that sees a
     * non-empty apiToken stops this timer and the watchdog loop. datosTokenValidate and
     * tokenResult also cancel it.
     */
    void startTimer() {
        cTimer = new CountDownTimer(40000, 1000) {

            public void onTick(long millisUntilFinished) {
                if (apiToken != null && !apiToken.isEmpty()) {
                    handler.removeCallbacks(runnable);
                    cTimer.cancel();

                }
            }

            public void onFinish() {
                // Set before finishing so a token reply that still arrives is ignored by
                // tokenResult.
                checkTimeExpired = true;
                Toast.makeText(ValidateActivity.this, "Verifica tener encendido tu GPS o prueba redimir en un sitio despejado.", Toast.LENGTH_SHORT).show();
                backToInsertCodeActivity();
            }
        }.start();
    }

    /**
     * Watchdog started in tokenResult for the validation reply. The runnable runs at once with
     * counter 0 and then every second, so it reaches 20 about 20 seconds later, shows a toast and
     * finishes the activity. processResult removes it when a reply arrives.
     */
    public void timeExpired() {

        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                // The next run is posted before the check, so the removeCallbacks at count 20
                // cancels that pending post and the loop ends.
                handler.postDelayed(this, 1000);
                if (counter == 20) {
                    showToast("Verifica que tu GPS este encendido o prueba en un espacio abierto");
                    handler.removeCallbacks(runnable);

                    backToInsertCodeActivity();

                }
                counter++;

            }

        };

        runnable.run();
    }

    /**
     * Fallback when no location broadcast arrives. The first run is immediate at count 0, so count
     * 20 comes after about 20 seconds and starts the token request with default coordinates.
     * datosTokenValidate removes this loop, so an earlier broadcast stops it first.
     */
    public void messageDisplayTimer() {

        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mHandler.postDelayed(this, 1000);
                if (messageCounter == 20) {
                    Toast.makeText(ValidateActivity.this, "Estamos esperando a que tu GPS obtenga coordenadas.", Toast.LENGTH_SHORT).show();
                    datosTokenValidate(Utils.DEFAULT_LATITUDE, Utils.DEFAULT_LONGITUDE);
                    mHandler.removeCallbacks(mRunnable);
                }
                if (messageCounter == 40) {
                    Toast.makeText(ValidateActivity.this, "Estamos esperando a que tu GPS obtenga coordenadas.", Toast.LENGTH_SHORT).show();
                }
                if (messageCounter == 60) {
                    Toast.makeText(ValidateActivity.this, "Estamos esperando a que tu GPS obtenga coordenadas.", Toast.LENGTH_SHORT).show();
                    mHandler.removeCallbacks(mRunnable);
                }
                messageCounter++;
            }
        };
        mRunnable.run();
    }

    /**
     * Matches in array order against the lower-cased name. "AT&T MX" becomes "at&t mx", contains
     * "at&t" and returns "at&t 4g"; "Movistar" returns "movistar"; an unmatched name returns "".
     */
    public static String getCarrier(String carrierName) {
        carrierName = carrierName.toLowerCase();
        String carriers[] = {"telcel", "movistar", "at&t"};
        for (int i = 0; i < carriers.length; i++) {
            if (carrierName.contains(carriers[i])) {
                if (carriers[i].equals("at&t"))
                    return "at&t 4g";
                else
                    return (carriers[i]);
            }
        }
        return "";
    }


    /**
     * Stops both waits, since a position is now chosen, and starts the token request whose reply
     * goes to tokenResult. The coordinates saved in the model here are overwritten in
     * datosCouponValidation by those tokenResult reads.
     */
    public void datosTokenValidate(double lat, double lon) {
        cTimer.cancel();
        mHandler.removeCallbacks(mRunnable);
        APITokenRequest apiTokenRequest = new APITokenRequest();
        apiTokenRequest.delegate = this;
        apiTokenRequest.execute(Utils.CREATE_API_TOKEN);
        Log.d("GPS_Service", "Inside Validate, latitude: "+lat);
        Log.d("GPS_Service", "Inside Validate, longitude: "+lon);
        datosCouponRequestModel = new DatosCouponRequestModel(firebaseToken, carrierName, lat, lon);
        Log.d("GPS_Service", "datosCouponRequestModel="+datosCouponRequestModel);
        baseURL = Utils.REDEEM_BASE_URL;
    }

    /**
     * Same token request as the two-argument form, but with default coordinates. It leaves the
     * 40-second timer and the message loop running.
     */
    public void datosTokenValidate() {
        APITokenRequest apiTokenRequest = new APITokenRequest();
        apiTokenRequest.delegate = this;
        apiTokenRequest.execute(Utils.CREATE_API_TOKEN);
        datosCouponRequestModel = new DatosCouponRequestModel(firebaseToken, carrierName, Utils.DEFAULT_LATITUDE, Utils.DEFAULT_LONGITUDE);
        baseURL = Utils.REDEEM_BASE_URL;
    }

    /**
     * Needs datosCouponRequestModel and baseURL from an earlier datosTokenValidate call and
     * apiToken from tokenResult. The request URL is baseURL with the coupon code appended.
     */
    private void datosCouponValidation(double latitude, double longitude) {

        datosCouponRequestModel.setLatitude(latitude);
        datosCouponRequestModel.setLongitude(longitude);
        Log.d(TAG, "datosCouponValidation()=" + datosCouponRequestModel.getDevice_token());

        if (!isLocked) {
            Log.d(TAG, "DeviceID: " + getDeviceID());
            couponValidationRequest = new CouponValidationRequest(
                    firebaseToken,
                    datosCouponRequestModel.getCarrier_name(),
                    datosCouponRequestModel.getLatitude(),
                    datosCouponRequestModel.getLongitude(),
                    apiToken,
                    defPlatform(),
                    phoneNumber,
                    getDeviceID(),
                    selectedGroupId
            );

            couponValidationRequest.delegate = this;
            couponValidationRequest.execute(baseURL + couponCode);

            isLocked = true;
        }
    }

    /**
     * Builds "model|release|versionName"; when the package lookup fails, the version part is empty
     * and the string ends with "|".
     */
    public String defPlatform() {
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return android.os.Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + versionName;
    }

    /**
     * Uses the system ANDROID_ID and falls back to Publfon3Utils.getRandomDeviceId only when that
     * value is null.
     */
    private String getDeviceID() {
        String deviceID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (deviceID == null) {
            deviceID = Publfon3Utils.getRandomDeviceId();
        }

        return deviceID;
    }

    /**
     * Long toast pinned to the top-start corner of the screen, used for connection and GPS
     * messages.
     */
    public void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.START, 0, 0);
        toast.show();
    }

    /**
     * An empty reply shows a connection error and finishes. Success needs "status" to parse as
     * true with Boolean.valueOf, so only "true" in any case counts; every other value takes the
     * failure branch. A JSONException, like an empty reply, shows a connection error and finishes.
     */
    public void datosResultValidation(String jsonString) {
        String status, message;
        // The response carries VPN credentials, so only its size is logged
        Log.e("Carrier", "JSON length: " + jsonString.length());
        if (!jsonString.isEmpty()) {
            try {
                JSONObject couponTokenData = new JSONObject(jsonString);
                status = couponTokenData.getString("status");
                message = couponTokenData.getString("message");

                boolean actionResult = Boolean.valueOf(status);

                if (actionResult) {
                    // A missing "campaign", "end_date", "data_vpn", "username" or "password"
                    // throws JSONException and lands in the connection-error branch, even when
                    // status was true.
                    JSONObject campaign = couponTokenData.getJSONObject("campaign");
                    String campaignDate = campaign.getString("end_date");

                    JSONObject dataVpn = couponTokenData.getJSONObject("data_vpn");
                    username = dataVpn.getString("username");
                    password = dataVpn.getString("password");

                    linkUserWithCoupon(jsonString, campaignDate);

                    // COMBO and SELECCION_VOZ replies also carry the "publifon-voz" block. Plain
                    // VOZ replies with a true status are handled earlier in processResult.
                    if (couponType == ExtendedValidationActivity.CouponType.COMBO ||
                            couponType == ExtendedValidationActivity.CouponType.SELECCION_VOZ) {
                        saveVozData(couponTokenData);
                    }

                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    toSuccessActivity();

                } else {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    backToInsertCodeActivity();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("Ocurrió un error al validar el cupón, verifica tu conexión de internet");
                backToInsertCodeActivity();
            }
        } else {
            showToast("Ocurrió un error al validar el cupón, verifica tu conexión de internet");
            backToInsertCodeActivity();
        }
    }

    /**
     * Writes the general link data first, then the VPN credentials and campaign end date taken
     * from the reply, plus the whole raw reply. Each value is a separate asynchronous apply.
     */
    public void linkUserWithCoupon(String jsonResponse, String campaignDate) {
        saveGeneralData();

        sharedPreferences.edit().putString("username", username).apply();
        sharedPreferences.edit().putString("password", password).apply();
        sharedPreferences.edit().putString("campaignExpireDate", campaignDate).apply();
        sharedPreferences.edit().putString("jsonResponse", jsonResponse).apply();
    }

    /**
     * Marks the device as linked and records phone, coupon, device token, coupon type and
     * redemption time in milliseconds. The type is saved by ordinal, so reordering CouponType
     * changes how saved values read back.
     */
    public void saveGeneralData() {
        sharedPreferences.edit().putBoolean("isLinked", true).apply();
        sharedPreferences.edit().putString("phoneNumber", phoneNumber).apply();
        sharedPreferences.edit().putString("couponCode", couponCode).apply();
        sharedPreferences.edit().putString("deviceToken", firebaseToken).apply();
        sharedPreferences.edit().putInt("couponType", couponType.ordinal()).apply();
        sharedPreferences.edit().putLong("redemptionTimestamp", System.currentTimeMillis()).apply();
    }

    /**
     * Keys are written one by one, so a missing key after the first leaves the earlier ones saved.
     * Hours_Valid is parsed with Integer.parseInt, whose NumberFormatException is not caught by
     * the JSONException handler. The result is false on every path.
     */
    public boolean saveVozData(JSONObject couponTokenData) {
        JSONObject publifon_voz = null;
        try {
            publifon_voz = couponTokenData.getJSONObject(
                    "publifon-voz");
            sharedPreferences.edit().putInt("Hours_Valid", Integer.parseInt(publifon_voz.getString("Hours_Valid"))).apply();
            sharedPreferences.edit().putString("HomeUrl", publifon_voz.getString("HomeUrl")).apply();
            sharedPreferences.edit().putString("EndingDate", publifon_voz.getString("EndingDate")).apply();
            sharedPreferences.edit().putString("campaignId", publifon_voz.getString("campaignId")).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void toSuccessActivity() {
        // finish only schedules the close, so startActivity below still runs. Any earlier flow
        // screens that are alive through their static references are closed too, leaving
        // SuccessActivity alone.
        finish();

        if (InsertCodeActivity.insertCodeActivity != null) {
            InsertCodeActivity.insertCodeActivity.finish();
        }

        if (RedemptionSelectionActivity.redemptionSelectionActivity != null) {
            RedemptionSelectionActivity.redemptionSelectionActivity.finish();
        }

        if (TutorialSliderActivity.tutorialSliderActivity != null) {
            TutorialSliderActivity.tutorialSliderActivity.finish();
        }

        if (QRFragmentsActivity.qRFragmentsActivity != null) {
            QRFragmentsActivity.qRFragmentsActivity.finish();
        }

        Intent successIntent = new Intent(this, SuccessActivity.class);
        startActivity(successIntent);
    }

    /**
     * Inserts one row into qrUserInfo; the link flag is stored as the text "true" or "false".
     */
    public void saveCouponInDataBase(
            boolean isLinked,
            String couponCode,
            String deviceToken,
            String username,
            String password,
            String couponDateAndTimeRedemption,
            String couponExpireDate) {
        databaseHelper = new DataBaseHelper(this);
        sqLiteDatabase = databaseHelper.getWritableDatabase();
        ContentValues user = new ContentValues();
        user.put("islinked", Boolean.toString(isLinked));
        user.put("couponCode", couponCode);
        user.put("deviceToken", deviceToken);
        user.put("username", username);
        user.put("password", password);
        user.put("couponDateAndTimeRedemption", couponDateAndTimeRedemption);
        user.put("couponExpireDate", couponExpireDate);

        sqLiteDatabase.insert("qrUserInfo", null, user);
    }

    public void getDatabase() {
        // Reads columns by position 1 to 7, so the table's column order must match the field order
        // used in saveCouponInDataBase; column 0 is skipped.
        Cursor cursor = sqLiteDatabase.query("qrUserInfo", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String islinked = cursor.getString(1);
            String couponCode = cursor.getString(2);
            String deviceToken = cursor.getString(3);
            String username = cursor.getString(4);
            String password = cursor.getString(5);
            String couponDateAndTimeRedemption = cursor.getString(6);
            String couponExpireDate = cursor.getString(7);
        }
        cursor.close();
    }

    /**
     * Used when the device is not on the default-coordinate list and when the Google API client
     * fails to connect. The receiver registered in onResume reacts to "location_update"
     * broadcasts.
     */
    public void serviceStarter() {
        Log.e("TEST", "serviceStarter");
        Intent intent = new Intent(getApplicationContext(), GPS_Service.class);
        startService(intent);
    }

    /**
     * Only finishes this activity, returning to whichever screen is below it.
     */
    public void backToInsertCodeActivity() {
        finish();
    }

    /**
     * Turns three known server messages into user texts, appending the "date" field for an expired
     * campaign; any other message is shown as sent. A missing key throws JSONException, which is
     * caught and leaves no toast.
     */
    public void showLogInErrorMessage(JSONObject jsonObject) {
        try {
            String message = jsonObject.getString("message");
            switch (message) {
                case "Campaña expirada":
                    message = "La campaña de tu cupón expiro el día: " + jsonObject.getString("date");
                    break;
                case "Cupón utilizado":
                    message = "Este cupón ya fue utilizado previamente";
                    break;
                case "Cupón no existe":
                    message = "El cupón no existe";
                    break;
            }
            showToast(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs access_token, token_type and expires_in. With token_type "Bearer" and access_token
     * "abc" it returns "Bearer abc" and saves only "abc" as "apiToken". A null string or any
     * missing key returns "".
     */
    private String getToken(String jsonTokenString) {
        String token = "";
        if (jsonTokenString != null) {
            try {
                JSONObject tokenData = new JSONObject(jsonTokenString);
                String access_token = tokenData.getString(ACCESS_TOKEN);
                String token_type = tokenData.getString(TOKEN_TYPE);
                long expires_in = tokenData.getLong(EXPIRES_IN);
                token = token_type + " " + access_token;

                sharedPreferences = getSharedPreferences("com.solravo", MODE_PRIVATE);
                sharedPreferences.edit().putString("apiToken", access_token).apply();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return token;
    }

    public void askForPermissions(int requestCode) {
        ArrayList<String> permissionsToRequest = new ArrayList<>();

        for (String permission : permissions_needed) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        if (!permissionsToRequest.isEmpty()) {
            String permissions[] = new String[permissionsToRequest.size()];
            permissionsToRequest.toArray(permissions);
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    public boolean hasPermissions() {
        // Below Android 6.0 permissions are granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        for (String permission : permissions_needed) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

    }

    /**
     * VOZ coupons whose reply has a true status are stored and sent to the success screen
     * directly. Other replies fall through to the general validation.
     */
    @Override
    public void processResult(String result) {
        // Stops the 20-second watchdog from tokenResult so it cannot finish the activity while the
        // reply is handled. The handler exists here because tokenResult creates it before the
        // request is sent.
        handler.removeCallbacks(runnable);
        if (couponType == ExtendedValidationActivity.CouponType.VOZ) {
            try {
                JSONObject reply = new JSONObject(result);
                // Only the exact word "true", in any case, counts as success; a VOZ reply that is
                // not JSON, or has no status, goes on to datosResultValidation.
                if (Boolean.valueOf(reply.getString("status"))) {
                    saveVozData(reply);
                    saveGeneralData();
                    toSuccessActivity();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        datosResultValidation(result);
    }

    @Override
    public void onLogInResponse(JSONObject jsonObject) {
        Log.d(TAG, jsonObject.toString());
        // Success depends on saveVozData's return value. SELECCION_VOZ coupons then start a token
        // request with default coordinates, and every other type goes to the success screen.
        if (saveVozData(jsonObject)) {
            saveGeneralData();
            Log.d(TAG, "INICIO DE SESION EN VOZ EXITOSO");
            if (couponType == ExtendedValidationActivity.CouponType.SELECCION_VOZ) {
                datosTokenValidate();
            } else
                toSuccessActivity();
        } else {
            showLogInErrorMessage(jsonObject);
            backToInsertCodeActivity();
        }
    }

    @Override
    public void tokenResult(String jsonTokenString) {

        Log.e("tokenResult", "tokenResult");
        // Cancelling here keeps the 40-second timer from finishing the activity while validation
        // runs.
        cTimer.cancel();

        if (checkTimeExpired == true) {
            return;
        }

        apiToken = getToken(jsonTokenString);
        // Starts the 20-second watchdog before the request, so processResult has a handler to
        // clear.
        timeExpired();
        LatLng latLng = ubicacion.getLocation().getUbicacion();
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;

        // A coordinate of exactly 0 counts as no fix. For example, latitude 19.4 with longitude 0
        // sends the default pair instead.
        if (latitude != 0 && longitude != 0) {
            datosCouponValidation(latitude, longitude);
        } else {
            Log.e(TAG, "Using last resort Latitude: " + Utils.DEFAULT_LATITUDE);
            Log.e(TAG, "Using last resort Longitude: " + Utils.DEFAULT_LONGITUDE);
            datosCouponValidation(Utils.DEFAULT_LATITUDE, Utils.DEFAULT_LONGITUDE);
        }

    }

    @Override
    public void onConnected(Bundle bundle) {


        // Requests whichever listed permissions are still missing; the result is not awaited
        // before the location is read.
        if (!hasPermissions()) {
            askForPermissions(111);
        }

        LatLng latLng = ubicacion.getLocation().getUbicacion();
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;

        // With no fix, the GPS provider's last known location decides: a fix with both coordinates
        // non-zero starts the token request with default coordinates, and anything else finishes
        // the activity.
        if (latLng == null || longitude == 0 || latitude == 0) {
            askForPermissions(111);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Utils.CHECK_GPS_PERMISSION", Toast.LENGTH_LONG).show();
                cTimer.cancel();
                finish();
                return;
            }
            LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            cTimer.cancel();
            if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {

                SharedPreferences sharedpreferences = getSharedPreferences("LATLONG", Context.MODE_PRIVATE);
                sharedpreferences.edit().putString("Longitude", "" + latitude).apply();
                sharedpreferences.edit().putString("Latitude", "" + longitude).apply();
                datosTokenValidate();
            } else {
                showToast("Verifica tener encendido tu GPS o prueba redimir en un sitio despejado.");
                finish();
            }
        } else {
            // A fix from ubicacion stops the timeout and starts the token request;
            // datosTokenValidate without arguments uses the default coordinates.
            cTimer.cancel();

            SharedPreferences sharedpreferences = getSharedPreferences("LATLONG", Context.MODE_PRIVATE);
            sharedpreferences.edit().putString("Longitude", "" + latitude).apply();
            sharedpreferences.edit().putString("Latitude", "" + longitude).apply();

            datosTokenValidate();
        }
        // Runs after both branches unless the permission check returned early, so the same pair is
        // written to the "LATLONG" file again.
        SharedPreferences sharedpreferences = getSharedPreferences("LATLONG", Context.MODE_PRIVATE);
        sharedpreferences.edit().putString("Longitude", "" + latitude).apply();
        sharedpreferences.edit().putString("Latitude", "" + longitude).apply();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Without the Google API client, location comes from GPS_Service instead.
        serviceStarter();
    }
}
