/*
 * Lets the user pick one of a contact's numbers and place a call through VozWebServices. onCreate
 * reads the saved coupon JSON and coupon type from the "com.solravo" preferences. It takes the
 * contact from the "contact" intent extra and lists the contact's numbers. The adapter reports the
 * chosen number back through onPhoneSelected, the call button sends it with callNumber, and
 * onMakeCallResponse closes the screen 15 seconds later. SharedStyles styling applies only when
 * the coupon type is not VOZ; for VOZ, sharedStyles stays null and is passed on as null.
 */
package com.solravo.voz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solravo.ExtendedValidationActivity;

import io.cordova.publifon.R;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;
import solravo.voz.DialActivity.MobileNumberRecyclerViewAdapter;
import solravo.voz.Model.ContactModel;
import solravo.voz.WebServices.VozWebServices;

import org.json.JSONObject;

public class CallDialogActivity extends AppCompatActivity implements
        MobileNumberRecyclerViewAdapter.OnPhoneSelected,
        VozWebServices.MakeCallResponse {

    private ContactModel contactModel;
    private RecyclerView recyclerView;
    private ImageView contactAvatar;
    private Button acceptButton;
    private Button cancelButton;
    private TextView contactName;
    private MobileNumberRecyclerViewAdapter mobileNumberRecyclerViewAdapter;
    private String selectedNumber;
    private String selectedNumberType;
    private SharedStyles sharedStyles;
    private SharedPreferences sharedPreferences;
    private RedeemedCouponModel couponObject;
    private ExtendedValidationActivity.CouponType couponType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_dialog);

        sharedPreferences = getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        couponObject = Utils.getCouponObject(sharedPreferences.getString("jsonResponse", ""));
        // couponType must already be saved as a valid ordinal; the -1 default would index outside
        // values().
        couponType = ExtendedValidationActivity.CouponType.values()[sharedPreferences.getInt("couponType", -1)];

        if(! isVoz()) {
            sharedStyles = new SharedStyles(this, couponObject);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // The contact extra is required: contactModel is dereferenced below without a null
            // check.
            contactModel = intent.getParcelableExtra("contact");
        }

        recyclerView = (RecyclerView) findViewById(R.id.phone_numbers);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mobileNumberRecyclerViewAdapter = new MobileNumberRecyclerViewAdapter(contactModel.mobileNumber, this, sharedStyles);
        recyclerView.setAdapter(mobileNumberRecyclerViewAdapter);

        acceptButton = (Button) findViewById(R.id.call_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);

        acceptButton.setOnClickListener(v -> callNumber());
        cancelButton.setOnClickListener(v -> finish());

        contactName = (TextView) findViewById(R.id.contact_name);
        contactName.setText(contactModel.name);

        contactAvatar = (ImageView) findViewById(R.id.contact_avatar);
        if (contactModel.photo != null) {
                contactAvatar.setImageBitmap(contactModel.photo);
            contactAvatar.setColorFilter(getResources().getColor(R.color.actually_transparent));
        }

        if(! isVoz()) {
            styleView();
        }
    }

    /**
     * Does nothing until onPhoneSelected has stored a number. The coupon code comes from
     * preferences and the position from VozActivity's static latitude and longitude. The number is
     * normalised by Utils.cleanPhoneNumber, and the reply returns through makeCallDelegate to
     * onMakeCallResponse.
     */
    private void callNumber() {
        if (selectedNumber == null) {
            return;
        }

        VozWebServices.MakeCallParams params = new VozWebServices.MakeCallParams();
        params.coupon = sharedPreferences.getString("couponCode", "");
        params.destinationNumber = Utils.cleanPhoneNumber(selectedNumber);
        params.name = contactModel.name;
        params.lat = VozActivity.latitude;
        params.lng = VozActivity.longitude;
        params.numberType = selectedNumberType;

        VozWebServices webServices = new VozWebServices(this);
        webServices.makeCallDelegate = this;
        webServices.makeCall(params, sharedStyles);
    }

    private void styleView() {
        Log.d("aaaa", "Styling");
        sharedStyles.commonText(contactName);
        sharedStyles.commonButton(acceptButton);
        sharedStyles.commonButton(cancelButton);

        // The vector tint is applied only when no contact photo was set on the avatar in onCreate.
        if(contactModel.photo == null) {
            sharedStyles.vectorImageTint(contactAvatar);
        }
    }

    private boolean isVoz() {
        return couponType == ExtendedValidationActivity.CouponType.VOZ;
    }

    @Override
    public void onPhoneSelected(String selectedNumber, String numberType) {
        this.selectedNumber = selectedNumber;
        this.selectedNumberType = numberType;
    }

    @Override
    public void onMakeCallResponse(JSONObject response) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 15000);
    }
}
