/*
 * Gets a coupon QR value, either from a "dynamic" intent extra or by scanning with a full-screen
 * camera view, checks it with QRCheckAPI and routes to the next screen based on the reply.
 * onCreate picks the path: a linked account only gets an alert, a dynamic value goes straight to
 * checkQR, and otherwise camera permission is requested and the scanner is set up. handleResult
 * sends scanned text into the same checkQR path, unless the text is a short link, which opens in a
 * browser. processQRCheckResult chooses the form, extended validation, tutorial or fragments
 * screen, then finishes. The value is also kept in the static infoModel and in the "DynamicLink"
 * preferences.
 */
package com.solravo.publifon3;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solravo.ExtendedValidationActivity;
import com.solravo.MainActivity;
import com.solravo.publifon3.api.QRCheckAPI;
import com.solravo.publifon3.models.QRInfoModel;
import com.solravo.publifon3.utils.Notifications;
import com.solravo.publifon3.utils.Publfon3Utils;

import io.cordova.publifon.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class QRActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler, QRCheckAPI.OnQRCheckResult {

    private static final String TAG = "QRActivity";
    private static final int CAMERA_PERMISSION_CODE = 101;
    private static final String COUPON_VALUE = "couponValue";
    private static final int FILE_SHARE_PERMISSION = 102;


    /**
     * Static, so the value set in onCreate or handleResult outlives this instance.
     */
    public static QRInfoModel infoModel = new QRInfoModel();
    private static final String qrBaseUrl = "https://dynamiclinks.example/";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance. A
     * newer instance's reference therefore survives an older instance's destruction.
     */
    public static Activity qrActivity;
    private SharedPreferences sharedPreferences;
    private boolean isLinked;
    CountDownTimer qrTimer = null;

    private ZXingScannerView mScannerView;
    /**
     * startTimer finishes this activity after five seconds, so it must be non-null by then.
     */
    public Activity captureActivity;

    public static OnQRScan delegate;

    private ImageView barcode;
    private ImageButton backImageButton;

    private TextView scanCode;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        qrActivity = this;

        init();

        String dynamicQR = this.getIntent().getStringExtra("dynamic");

        Log.d(TAG, "onCreate dynamicQR= " + dynamicQR);

        // A linked account returns here before any scanner or content view is created, so onResume
        // and onPause skip the camera.
        if(isLinked) {
            Publfon3Utils.showAlertDialog(this,
                    "CuponApp",
                    "Ya cuentas con un cupón activo, antes de redimir uno nuevo deberás suspender el cupón actual.",
                    this,
                    MainActivity.class,
                    "");

            return;
        }

        // A dynamic value skips the camera entirely and shows the progress dialog that
        // processQRCheckResult later dismisses.
        if (dynamicQR != null) {
            dialog = ProgressDialog.show(this, "", "Espere un momento...", true);
            dialog.show();

            infoModel.setUnicode(dynamicQR);

            checkQR(dynamicQR);

            return;
        }
        // The permission request is asynchronous, so the scanner is still built below, and
        // onRequestPermissionsResult starts its camera once permission is granted. When permission
        // is already granted, onResume starts the camera instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);

        }

        SharedPreferences mPrefs = getSharedPreferences("DynamicLink",MODE_PRIVATE);   // 'this' is Activity context
        SharedPreferences.Editor editor = mPrefs.edit();
        // Each apply writes the editor's pending edits, so both keys end up as empty strings.
        editor.putString("phonenumber", "").apply();
        editor.putString("uniqueid", "").apply();
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view

        setContentView(mScannerView);
    }


    private void init() {
        sharedPreferences = this.getApplicationContext().getSharedPreferences("com.solravo", MODE_PRIVATE);
        isLinked = sharedPreferences.getBoolean("isLinked", false);

        barcode = findViewById(R.id.grupo3095_image_view);
        backImageButton = findViewById(R.id.botonregresar_button);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // parseActivityResult returns null for request codes that are not the integrator's, which
        // leads to the toast below.
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (intentResult != null) {
            if (intentResult.getContents() != null) {
                Log.d(TAG, "QR: " + intentResult.getContents());

                sharedPreferences.edit().putString("hasCoupon", "").apply();

                Publfon3Utils.sendToActivity(QRActivity.this,
                            QRFragmentsActivity.class,
                            intentResult.getContents());

                finish();
            }
        } else {
            Toast.makeText(this, "No es posible detectar ningu\u0301n co\u0301digo QR va\u0301lido", Toast.LENGTH_SHORT).show();
        }
        // onActivityResult runs just before onResume, so onResume registers the handler and starts
        // the camera of this new view.
        if(requestCode ==CAMERA_PERMISSION_CODE){
            mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
            setContentView(mScannerView);
        }
    }

    void startTimer() {
        // 5000 ms in total, with ticks every 1000 ms that are ignored; only onFinish acts.
        qrTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                captureActivity.finish();
            }
        };

        qrTimer.start();
    }

    private boolean checkPermission(String permission){
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case CAMERA_PERMISSION_CODE: {
                // A denial or an empty result leaves the scanner view without a running camera.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
                    mScannerView.startCamera();          // Start camera once permission is granted
                }
                break;
            }


        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this stopped screen closes it instead of reopening the camera.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner exists only on the camera path of onCreate, hence the null checks here and
        // in onPause.
        if (mScannerView != null) {
            mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
            mScannerView.startCamera();          // Start camera on resume
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mScannerView != null) {
            mScannerView.stopCamera();           // Stop camera on pause
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference is dropped with the screen, so the finished activity is not kept.
        if (qrActivity == this) qrActivity = null;
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v(TAG, "BARCODE: " + rawResult.getText()); // Prints scan results
        Log.v(TAG, "BARCODE_FORMAT: " + rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)
        Log.d(TAG, "QR: " + rawResult.getText());

        infoModel.setUnicode(rawResult.getText());

        // A short link opens in a browser; this screen stays open, and no check or dialog is
        // started.
        if(rawResult.getText().contains("https://n.shortlink.example/")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rawResult.getText()));
            startActivity(browserIntent);
        } else {
            sharedPreferences.edit().putString("hasCoupon", "").apply();
            checkQR(rawResult.getText());

            // processQRCheckResult dismisses this dialog, so it must be assigned before the reply
            // arrives.
            dialog = ProgressDialog.show(QRActivity.this, "", "Espere un momento...", true);
            dialog.show();
        }
    }

    private void checkQR(String value) {
        Log.d(TAG, "value: " + value);

        SharedPreferences mPrefs = getSharedPreferences("DynamicLink",
                MODE_PRIVATE);   // 'this' is Activity context
        SharedPreferences.Editor editor = mPrefs.edit();
        // Stores the raw value under "valueQR" before the check starts.
        editor.putString("valueQR", value).apply();

        QRCheckAPI api = new QRCheckAPI(value);
        // This activity is the delegate, so the reply comes back through processQRCheckResult
        // together with the checked value.
        api.delegate = this;
        api.execute();
    }

    @Override
    public void processQRCheckResult(String result, String value) {
        Log.d(TAG, "VALUE: " + value);
        Log.i(TAG, "processQRCheckResult_result= " + result);
        String formUrl, urlFormEnd, idCoupon;
        formUrl = urlFormEnd = null;
        idCoupon = "";
        int show_form = 0;


        try {
            JSONObject apiResponse = new JSONObject(result);
            boolean success = apiResponse.getBoolean("success");
            // A reply without "message" throws here and ends in the connection-failure toast, even
            // when success is true.
            String remoteResponse = apiResponse.getString("message");
            if (success) {
                // If a campaign or coupon key is missing, fields read before it keep their values
                // and idCoupon goes back to "". For example, a campaign with form_url and
                // show_form 1 but no form_url_end still opens the form, with endUrl null.
                try {
                    formUrl = apiResponse.getJSONObject("campaign").getString("form_url");
                    show_form = apiResponse.getJSONObject("campaign").getInt("show_form");
                    urlFormEnd = apiResponse.getJSONObject("campaign").getString("form_url_end");
                    idCoupon =  apiResponse.getJSONObject("coupon").getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                    idCoupon = "";
                }

                // A campaign with a form opens only the form; the routing below is for the rest.
                if (show_form == 1 ) {
                        Intent intent = new Intent(this, WebviewFormulario.class);
                        intent.putExtra("url", formUrl);
                        intent.putExtra("endUrl", urlFormEnd);
                        intent.putExtra("idCoupon", idCoupon);
                        startActivity(intent);
                }
                else if(! apiResponse.has("showForm")){
                    // Without a showForm key, the coupon goes to extended validation with the
                    // value under couponValue.
                    startActivity(redeemCoupon(value));
                }else{
                    int showForm, showTutorial;

                    showForm = apiResponse.getInt("showForm");
                    // A missing showTutorial throws and ends in the failure toast. A showForm of
                    // 0, or a showTutorial other than 0 or 1, opens nothing, and the screen just
                    // finishes.
                    showTutorial = apiResponse.getInt("showTutorial");

                    if (showForm == 1 && showTutorial == 1) {
                        Publfon3Utils.sendToActivity(QRActivity.this,
                                QRTutorialActivity.class,
                                value);
                    }
                    else if (showForm == 1 && showTutorial == 0) {
                        Publfon3Utils.sendToActivity(QRActivity.this,
                                QRFragmentsActivity.class,
                                value);
                    }

                }
            }

            else {
                Notifications.showToast(this, remoteResponse);

            }

            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            Notifications.showToast(getApplicationContext(), "Ocurrió un fallo de conexión");

            finish();
        }

        // Runs after finish, which only schedules the close, so the dialog is still showing here.
        dialog.dismiss();
    }

    /**
     * Builds, but does not start, the intent for ExtendedValidationActivity carrying the checked
     * value.
     */
    public Intent  redeemCoupon(String value ) {
        Intent extendedValidation = new Intent(this, ExtendedValidationActivity.class);
        extendedValidation.putExtra(COUPON_VALUE, value);
        return  extendedValidation;
    }

    interface OnQRScan{
        void onQRScanFailed(String title, String body, Activity activity);
    }
}
