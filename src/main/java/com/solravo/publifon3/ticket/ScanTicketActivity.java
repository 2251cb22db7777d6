/*
 * Scans a QR code with the ZXing scanner view, sends its text to QRCheckAPI, acts on the JSON
 * reply and then closes. The camera view is built once camera permission is known, either at once
 * in onCreate or in onRequestPermissionsResult. acceptedPermission records a grant, so onResume
 * and onPause touch the scanner only in that case. Each decoded result opens a progress dialog and
 * starts the check. processQRCheckResult then dismisses the dialog, opens the form or
 * ExtendedValidationActivity on success, and finishes the activity whatever the outcome.
 */
package com.solravo.publifon3.ticket;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.solravo.ExtendedValidationActivity;
import com.solravo.publifon3.WebviewFormulario;
import com.solravo.publifon3.api.QRCheckAPI;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanTicketActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler, QRCheckAPI.OnQRCheckResult {

    private static final String TAG = "ScanTicketActivity";
    private static final String qrBaseUrl = "https://qr.example/";
    private static final String COUPON_VALUE = "couponValue";
    /**
     * Stays false until a grant is confirmed and guards each mScannerView call in onResume and
     * onPause. Without permission, onCreate creates no scanner and sets no content.
     */
    private boolean acceptedPermission = false;
    private ZXingScannerView mScannerView;

    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},100);
        } else {
            acceptedPermission = true;
            // The scanner view is the whole content; no layout file is used.
            mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
            mScannerView.startCamera();
            setContentView(mScannerView);

        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // The try block keeps a failure to start the camera from ending the resume; the exception
        // is only printed.
        try {
            if (acceptedPermission) {
                mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
                mScannerView.startCamera();          // Start camera on resume
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (acceptedPermission){
            mScannerView.stopCamera();           // Stop camera on pause
        }

    }

    @Override
    public void handleResult(Result result) {

        // Shown before the check starts so that processQRCheckResult can dismiss it. The decoded
        // text is sent as the code as it is, with no parsing.
        dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
        dialog.show();

        checkCode(result.getText());

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 100 matches the request made in onCreate. The view is built here whatever the
        // answer, but acceptedPermission becomes true only when the first result is a grant. An
        // empty grantResults, as from a cancelled request, leaves it false.
        if (requestCode == 100) {
            acceptedPermission = grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
            mScannerView.startCamera();
            setContentView(mScannerView);

        }
    }

    /**
     * Coupon and campaign are read only on success. With show_form above 0 only the form screen
     * opens. Otherwise a toast is shown and ExtendedValidationActivity opens. A JSON error is
     * logged and shown as an invalid coupon.
     */
    @Override
    public void processQRCheckResult(String json, String couponValue) {

        try {
            JSONObject mainObject = new JSONObject(json);
            boolean success = mainObject.getBoolean("success");
            String msg = mainObject.getString("message");

            if (success) {
                JSONObject couponObject = mainObject.getJSONObject("coupon");
                String idCoupon = couponObject.getString("id");

                JSONObject campaignObject = mainObject.getJSONObject("campaign");
                int showForm = campaignObject.getInt("show_form");

                if (showForm > 0) {

                    // Both form URLs are read only in this branch, so a reply without a form does
                    // not need to carry them.
                    String formUrl = mainObject.getString("form_url");
                    String form_url_end = campaignObject.getString("form_url_end");

                    Intent intent = new Intent(this, WebviewFormulario.class);
                    intent.putExtra("url", formUrl);
                    intent.putExtra("endUrl", form_url_end);
                    intent.putExtra("idCoupon", idCoupon);
                    startActivity(intent);

                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

                    startActivity(goToNextActivity(couponValue));
                }
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }


        } catch (JSONException e) {

            e.printStackTrace();
            Toast.makeText(this, "Cupón no valido", Toast.LENGTH_SHORT).show();
        }

        // Dismiss and finish run after every branch, the JSONException path included, so the
        // scanner screen closes whether or not the code was valid.
        dialog.dismiss();

        finish();

    }

    /**
     * The delegate is set before execute so that the reply comes back to processQRCheckResult.
     */
    private void checkCode(String code) {
        QRCheckAPI qrCheckAPI = new QRCheckAPI(code);
        qrCheckAPI.delegate = this;
        qrCheckAPI.execute();
    }

    public Intent goToNextActivity(String couponValue) {
        Intent extendedValidation = new Intent(this, ExtendedValidationActivity.class);
        extendedValidation.putExtra(COUPON_VALUE, couponValue);
        return extendedValidation;
    }

}
