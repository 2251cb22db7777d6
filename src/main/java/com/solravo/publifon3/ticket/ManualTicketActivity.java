/*
 * Lets the user type a coupon code, checks it through QRCheckAPI and routes by the JSON reply. The
 * validate button rejects an empty field, starts the check with this activity as delegate, and
 * shows a progress dialog that processQRCheckResult dismisses when the reply comes in. A
 * successful reply opens either the web form or ExtendedValidationActivity with the coupon value.
 * A failed reply shows the server message, and JSON that cannot be read shows an invalid-coupon
 * toast. Unlike the scan screen, this activity stays open after the reply, so another code can be
 * tried.
 */
package com.solravo.publifon3.ticket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solravo.ExtendedValidationActivity;
import com.solravo.publifon3.WebviewFormulario;
import com.solravo.publifon3.api.QRCheckAPI;

import io.cordova.publifon.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualTicketActivity extends AppCompatActivity implements QRCheckAPI.OnQRCheckResult{

    private static final String TAG = "ManualTicketActivity";
    private static final String qrBaseUrl = "https://qr.example/";
    /**
     * Extra key under which goToNextActivity stores the coupon value; ScanTicketActivity uses the
     * same key.
     */
    private static final String COUPON_VALUE = "couponValue";
    private ProgressDialog dialog;

    private ImageButton backButton;
    private Button validateButton;
    private EditText answerEditText;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_manual);

        init();

    }

    private void init() {

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(view -> finish());

        answerEditText = findViewById(R.id.answerEditText);
        answerEditText.setInputType(InputType.TYPE_CLASS_TEXT);

        validateButton = findViewById(R.id.validateButton);
        validateButton.setOnClickListener(view -> {

            // The text is not trimmed, so a code made only of spaces passes the empty check.
            String answer = answerEditText.getText().toString();

            if(isInputEmpty(answer))
                return;

            checkCode(answer);

            // processQRCheckResult dismisses this dialog, so the field has to be assigned by the
            // time the reply is delivered.
            dialog = ProgressDialog.show(this, "","Espere un momento...", true);
            dialog.show();

        });

    }

    /**
     * Returns true, and shows a toast, only for a zero-length string; the caller stops on true.
     */
    public boolean isInputEmpty(String answer) {

        if(answer.isEmpty()) {
            Toast.makeText(this, "Por favor ingresa un código", Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return false;
        }

    }

    /**
     * A new QRCheckAPI is made on each press. The delegate is set before execute so that the reply
     * reaches processQRCheckResult.
     */
    private void checkCode(String code) {
        QRCheckAPI qrCheckAPI = new QRCheckAPI(code);
        qrCheckAPI.delegate = this;
        qrCheckAPI.execute();
    }

    @Override
    public void processQRCheckResult(String json, String couponValue) {

        try {
            // Unlike the scan screen, coupon and campaign are read before success is checked. A
            // failure reply that lacks those objects therefore throws JSONException and shows
            // "Cupón no valido" in place of the server message.
            JSONObject mainObject = new JSONObject(json);
            boolean success = mainObject.getBoolean("success");
            String msg = mainObject.getString("message");

            JSONObject couponObject = mainObject.getJSONObject("coupon");
            String idCoupon = couponObject.getString("id");

            JSONObject campaignObject = mainObject.getJSONObject("campaign");
            int showForm = campaignObject.getInt("show_form");
            String form_url_end = "";
            String formUrl = "";

            // Both form URLs are read only when show_form is above 0; with show_form 0 they stay
            // empty strings and are never used.
            if(showForm > 0) {
                form_url_end = campaignObject.getString("form_url_end");
                formUrl = mainObject.getString("form_url");
            }

            if(success) {

                // When a form is required, only the form screen is started, as on the scan path;
                // otherwise ExtendedValidationActivity.
                if(showForm > 0) {

                    Intent intent = new Intent(this, WebviewFormulario.class);
                    intent.putExtra("url", formUrl);
                    intent.putExtra("endUrl", form_url_end);
                    intent.putExtra("idCoupon", idCoupon);
                    startActivity(intent);

                } else {

                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

                    startActivity(goToNextActivity(couponValue));
                }

            } else {

                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

            }

        } catch (JSONException e) {
            e.printStackTrace();

            Toast.makeText(this, "Cupón no valido", Toast.LENGTH_LONG).show();

        }

        // Runs after both the normal path and the JSONException path, so the progress dialog
        // closes in either case.
        dialog.dismiss();

    }

    /**
     * Builds the intent without starting it; the caller starts it.
     */
    public Intent goToNextActivity(String couponValue) {
        Intent extendedValidation = new Intent(this, ExtendedValidationActivity.class);
        extendedValidation.putExtra(COUPON_VALUE, couponValue);
        return extendedValidation;
    }

}
