/*
 * Wraps the app's web calls (log-in, coupon image lookup, coupon check and placing a call) and
 * routes each reply to the listener the caller has set. Log-in, image and call requests go through
 * PostCall and come back to onPostJSONResponse or onPostStringResponse, which dispatch on
 * requestType. Coupon checks go through VozCheckCoupon and its own callback. makeCall also does
 * several things around the request: it resolves coordinates from saved preferences or GPS, and
 * shows a progress dialog that closes itself after 15 seconds. It maps the server's message to an
 * error dialog, sometimes logs the user out, and stores a successful call as a recent call.
 */
package solravo.voz.WebServices;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.cordova.publifon.R;

import java.util.ArrayList;
import java.util.List;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.Utils;
import solravo.service.LogOut;
import solravo.service.UnlinkCouponRequest;
import solravo.voz.DialActivity.AsyncDBQuery;
import solravo.voz.RecentCallsModel;

import org.json.JSONException;
import org.json.JSONObject;

public class VozWebServices implements PostCall.PostResponse, AsyncDBQuery.DatabaseResponse, VozCheckCoupon.VozCheckCouponResponse {

    /**
     * Field names match the POST keys logIn sends. lat and lng go as Double.toString text, so 19.4
     * becomes "19.4".
     */
    public static class LogInParams {
        public String phoneNumber;
        public String CouponCode;
        public String device;
        public String tokenFirebase;
        public double lat;
        public double lng;
    }

    /**
     * makeCall overwrites lat and lng with saved or GPS coordinates. name and numberType are not
     * sent but are stored with the call record after a valid reply.
     */
    public static class MakeCallParams {
        public String destinationNumber;
        public String coupon;
        public double lat;
        public double lng;
        public String name;
        public String numberType;
    }

    public enum RequestType {
        LogIn,
        MakeCall,
        GetImage,
        CheckCoupon
    }

    private final String TAG = "VozWebServices";
    public Activity activity;
    private AlertDialog makingCallDialog;
    private AlertDialog callErrorDialog;
    private AlertDialog callSuccesDialog;
    /**
     * One shared value: each request method overwrites it, and the PostCall callbacks read it when
     * a reply arrives. Dispatch therefore follows whichever request was started last.
     */
    private RequestType requestType;
    public LogInResponse logInDelegate;
    public MakeCallResponse makeCallDelegate;
    public GetImageResponse getImageDelegate;
    public CheckCouponResponse checkCouponDelegate;
    private MakeCallParams makeCallParams;
    private SharedPreferences sharedPreferences;
    /**
     * Each startTimer call replaces this reference without cancelling the timer already running.
     */
    CountDownTimer cTimer;
    private SharedStyles sharedStyles;

    public VozWebServices(Activity activity) {
        this.activity = activity;
    }

    public interface LogInResponse {
        void onLogInResponse(JSONObject value);
    }

    public interface MakeCallResponse {
        void onMakeCallResponse(JSONObject value);
    }

    public interface CheckCouponResponse {
        void onCheckCouponResponse(JSONObject value);
    }

    public interface GetImageResponse {
        void onGetImageResponse(String value);
    }

    /**
     * Sends six fields to Utils.LOGIN_VOZ, and the JSON reply reaches logInDelegate through
     * onPostJSONResponse. A plain-text reply is dropped, because onPostStringResponse handles only
     * GetImage. It always returns false; the result arrives only through the listener.
     */
    public boolean logIn(LogInParams params) {
        this.requestType = RequestType.LogIn;
        PostCall webService = new PostCall(Utils.LOGIN_VOZ);

        List<PostCall.KeyValue> listKeyValue = new ArrayList<>();
        listKeyValue.add(new PostCall.KeyValue("phoneNumber", params.phoneNumber));
        listKeyValue.add(new PostCall.KeyValue("CouponCode", params.CouponCode));
        listKeyValue.add(new PostCall.KeyValue("device", params.device));
        listKeyValue.add(new PostCall.KeyValue("tokenFirebase", params.tokenFirebase));
        listKeyValue.add(new PostCall.KeyValue("lat", Double.toString(params.lat)));
        listKeyValue.add(new PostCall.KeyValue("lng", Double.toString(params.lng)));

        webService.delegate = this;
        webService.execute(listKeyValue.toArray(new PostCall.KeyValue[listKeyValue.size()]));
        return false;
    }

    /**
     * The reply is expected as text. A JSON reply or the timeout object reaches
     * onPostJSONResponse, which has no GetImage case, so no listener hears of it.
     */
    public boolean getImageFromCoupon(String CouponCode) {
        this.requestType = RequestType.GetImage;
        PostCall webService = new PostCall(Utils.CHECK_IMAGE_VOZ);


        List<PostCall.KeyValue> listKeyValue = new ArrayList<>();
        listKeyValue.add(new PostCall.KeyValue("CouponCode", CouponCode));

        webService.delegate = this;
        webService.execute(listKeyValue.toArray(new PostCall.KeyValue[listKeyValue.size()]));
        return false;
    }

    /**
     * It always returns false. The outcome reaches makeCallDelegate only when a request is sent.
     * If permission or coordinates are missing, only the error dialog appears. The sharedStyles
     * parameter is the one used here, not the field.
     */
    public boolean makeCall(MakeCallParams params, SharedStyles sharedStyles) {
        this.makeCallParams = params;

        sharedPreferences = activity.getSharedPreferences("com.solravo", Context.MODE_PRIVATE);

        // try first to get last saved coordinates
        makeCallParams.lat = Double.valueOf(sharedPreferences.getString("latitude", "0"));
        // Both keys hold text. A missing key reads as "0", which forces the GPS fallback below,
        // and a non-numeric value throws NumberFormatException out of makeCall.
        makeCallParams.lng = Double.valueOf(sharedPreferences.getString("longitude", "0"));

        Log.d(TAG, "params Lat: " + makeCallParams.lat);
        Log.d(TAG, "params Lng: " + makeCallParams.lng);

        if (!permissionCheck()) {
            return false;
        }

        // Either coordinate at zero triggers the GPS fallback, and stops the call when no fix
        // replaces it.
        if (params.lat == 0 || params.lng == 0) {
            // second try to get last know location
            makeCallParams = getLastKnownLocation(params);
            Log.d(TAG, "makeCallParams Lat 2: " + makeCallParams.lat);
            Log.d(TAG, "makeCallParams Lng 2: " + makeCallParams.lng);
            if (makeCallParams.lat == 0 || makeCallParams.lng == 0) {
                String message = "Verifica tener encendido tu GPS o prueba redimir en un sitio despejado.";
                showErrorCallDialog(message, false);
                return false;
            }
        }

        // The dialog is built on the UI thread. startTimer runs inside the same runnable, so the
        // CountDownTimer is created on the main looper. makingCallDialog is assigned only when
        // this runnable runs.
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_calling, null);
            TextView callStatus = dialogView.findViewById(R.id.call_status);
            if (sharedStyles != null) {
                sharedStyles.accentuationText(callStatus);
            }
            callStatus.setText(R.string.connecting);
            builder.setView(dialogView);
            makingCallDialog = builder.create();
            makingCallDialog.getWindow().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.backgroud_rounded_t));
            makingCallDialog.show();
            startTimer();
        });

        requestType = RequestType.MakeCall;
        PostCall webService = new PostCall(Utils.MAKE_CALL_VOZ);

        List<PostCall.KeyValue> listKeyValue = new ArrayList<>();

        listKeyValue.add(new PostCall.KeyValue("coupon", makeCallParams.coupon));
        Log.e("VozWebServices", makeCallParams.destinationNumber);

        Log.e("VozWebServices", String.valueOf(makeCallParams.lat));

        Log.e("VozWebServices", String.valueOf(makeCallParams.lng));

        // params is the same object as makeCallParams, so these fields hold the coordinates
        // resolved above.
        listKeyValue.add(new PostCall.KeyValue("destinationNumber", params.destinationNumber));
        listKeyValue.add(new PostCall.KeyValue("lat", Double.toString(params.lat)));
        listKeyValue.add(new PostCall.KeyValue("lng", Double.toString(params.lng)));

        webService.delegate = this;
        webService.execute(listKeyValue.toArray(new PostCall.KeyValue[listKeyValue.size()]));
        return false;
    }

    /**
     * Returns true when fine location is granted. Otherwise it shows a toast and the error dialog,
     * whose accept button then asks for permission through askForGPSPermission.
     */
    public boolean permissionCheck() {
        boolean success = true;

        if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            String locationPermissionRequired = "No se han encontrado permisos para hacer uso del GPS.";
            Toast.makeText(activity.getApplicationContext(), locationPermissionRequired, Toast.LENGTH_LONG).show();

            success = false;
            String message = "Verifica tener encendido tu GPS o prueba redimir en un sitio despejado.";
            showErrorCallDialog(message, false);
            Log.d(TAG, "No permission found");
        }
        return success;
    }

    /**
     * Reads only the GPS provider's cached fix and requests no new one. A null fix, or one with
     * either coordinate at zero, leaves params as it was, so makeCall's zero check then stops the
     * call. It changes and returns the same object it was given.
     */
    private MakeCallParams getLastKnownLocation(MakeCallParams params) {

        if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            String locationPermissionRequired = "No se han encontrado permisos para hacer uso del GPS.";
            Toast.makeText(activity.getApplicationContext(), locationPermissionRequired, Toast.LENGTH_LONG).show();
            Toast.makeText(activity, "VozWebServices_getLastKnownLocation()", Toast.LENGTH_LONG).show();
            Log.d(TAG, "No permission found");
            return params;
        }

        LocationManager locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (locationGPS != null && locationGPS.getLatitude() != 0 && locationGPS.getLongitude() != 0) {
            params.lat = locationGPS.getLatitude();
            params.lng = locationGPS.getLongitude();

            Log.d(TAG, "Coordinates Lat: " + params.lat);
            Log.d(TAG, "Coordinates Lng: " + params.lng);
        } else {
            Log.d(TAG, "Location not found");
        }
        return params;
    }

    /**
     * Matches message text exactly, accents included. The delegate is called for every outcome.
     */
    private void makeCallPostProcess(JSONObject objectResponse) {
        Log.d(TAG, "Make Call Response: " + objectResponse.toString());
        try {
            // getBoolean throws when "Valid" is missing, and getString throws when "message" is
            // missing. The catch then skips every dialog, but the delegate is still called below.
            if (objectResponse.getBoolean("Valid")) {
                showSuccessCallDialog();
                saveCallInDatabase();
            } else {
                String message;
                switch (objectResponse.getString("message")) {
                    case "Campaña expirada":
                        message = "La campaña expiro el dia: " + objectResponse.optString("date");
                        showErrorCallDialog(message, true);
                        logoutUser();
                        break;
                    case "Cupón invalido":
                    case "Cupon expirado":
                    case "Cupón inválido":
                        // Without a "date" key the date is left blank; the dialog and logout stay.
                        message = "Tu cupón expiró el " + objectResponse.optString("date");
                        showErrorCallDialog(message, true);
                        logoutUser();
                        break;
                    case "Numero invalido":
                        message = "El número que has marcado es invalido favor de revisarlo";
                        showErrorCallDialog(message, false);
                        break;
                    case "Webservice denego servicio":
                    case "Webservice sin servicio":
                    case "Error desconocido":
                        message = "Por el momento nuestros sistemas se encuentran en mantenimiento. Por favor inténtalo más tarde. ("
                                + objectResponse.optString("no_error") + ")";
                        showErrorCallDialog(message, false);
                        break;
                    // This is the message PostCall's timeoutError builds, so network failures land
                    // here.
                    case "timeout":
                        message = "Verifica tu conexión de internet";
                        showErrorCallDialog(message, false);
                        break;
                    // Any other message is shown to the user as sent.
                    default:
                        message = objectResponse.getString("message");
                        showErrorCallDialog(message, false);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called for every reply, valid or not, and it needs makeCallDelegate to be set before
        // makeCall.
        makeCallDelegate.onMakeCallResponse(objectResponse);
    }

    /**
     * Stores the destination, contact name, number type and current time from makeCallParams, so
     * makeCall must have run first. The insert runs on an AsyncDBQuery, and its callback here does
     * nothing.
     */
    public void saveCallInDatabase() {
        AsyncDBQuery asyncDBQuery = new AsyncDBQuery();
        AsyncDBQuery.AsyncParams asyncParams = new AsyncDBQuery.AsyncParams();
        asyncDBQuery.delegate = this;
        asyncParams.context = activity;
        asyncParams.query = AsyncDBQuery.queryAction.insert;

        RecentCallsModel.Call call = new RecentCallsModel.Call();
        call.number = makeCallParams.destinationNumber;
        call.contactName = makeCallParams.name;
        call.timestamp = System.currentTimeMillis();
        call.numberType = makeCallParams.numberType;
        asyncParams.call = call;

        asyncDBQuery.execute(asyncParams);
    }

    /**
     * Reuses the progress dialog from makeCall, switches its text to the incoming-call string and
     * starts another 15-second dismissal.
     */
    public void showSuccessCallDialog() {
        TextView callStatus = makingCallDialog.findViewById(R.id.call_status);
        callStatus.setText(R.string.incoming_call);
        startTimer();
    }

    /**
     * Dismisses any progress dialog so that only the error shows. The dialog can't be cancelled,
     * so accept is the only way out, and it always re-checks GPS permission.
     */
    public void showErrorCallDialog(String message, boolean logout) {
        if (makingCallDialog != null) {
            makingCallDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Error")
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(R.string.accept, (dialogInterface, i) -> {
                    if (logout) {
                        logoutUser();
                    }
                    askForGPSPermission();
                });
        callErrorDialog = builder.create();
        callErrorDialog.show();
    }

    /**
     * Asks for fine and coarse location with request code 1 only when fine location is missing.
     * The answer goes to the activity's onRequestPermissionsResult.
     */
    public void askForGPSPermission() {
        if (ContextCompat.checkSelfPermission(this.activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);
        }
    }

    public void logoutUser() {
        LogOut logout = new LogOut(activity);
        logout.startLogout(UnlinkCouponRequest.Type.expire);
    }

    /**
     * Ticks do nothing. After 15000 ms onFinish dismisses the progress dialog and catches any
     * exception the dismiss throws.
     */
    void startTimer() {
        cTimer = new CountDownTimer(15 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    if (makingCallDialog != null) {
                        makingCallDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        cTimer.start();
    }

    /**
     * The coupon goes into the GET URL. The reply skips requestType dispatch and reaches
     * checkCouponDelegate directly through onVozCheckCouponResponse.
     */
    public boolean checkCoupon(String coupon) {
        Log.e("VozWebServices", coupon);
        this.requestType = RequestType.CheckCoupon;
        VozCheckCoupon webService = new VozCheckCoupon(Utils.CHECK_COUPON_VOZ);

        webService.delegate = this;
        webService.execute(coupon);
        return false;
    }

    @Override
    public void onPostJSONResponse(JSONObject value) {
        switch (requestType) {
            case LogIn:
                logInDelegate.onLogInResponse(value);
                break;
            case MakeCall:
                makeCallPostProcess(value);
                break;
        }
    }

    @Override
    public void onPostStringResponse(String value) {
        // Text replies are used only for image requests. PostCall ends each line with "\n", so
        // removing them gives a single-line value.
        switch (requestType) {
            case GetImage:
                getImageDelegate.onGetImageResponse(value.replace("\n", ""));
                break;
        }
    }

    @Override
    public void onVozCheckCouponResponse(JSONObject value) {
        checkCouponDelegate.onCheckCouponResponse(value);
    }

    @Override
    public void onFinishDatabaseQuery(ArrayList<RecentCallsModel.Call> result) {
    }
}
