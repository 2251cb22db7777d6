/*
 * Verifies a coupon code with a server request, then walks the user through card views on one
 * screen until ValidateActivity can redeem the coupon. onCreate sends the code, and
 * onVerifyCouponResponse resumes the flow: it fills the packages list, sets the coupon type and
 * the logo URL, then goes to the phone number card or, for QR coupons, straight to routing. The
 * phone cards lead to package selection, which records the group id and type and calls
 * initializeLogIn. That call either requests READ_CONTACTS first or starts ValidateActivity.
 * couponType, phoneNumber and selectedGroupId are the shared state that every step reads or
 * resets, and they end up as the extras for ValidateActivity.
 */
package com.solravo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.solravo.publifon3.WebviewFormulario;

import io.cordova.publifon.R;

import java.util.ArrayList;

import solravo.Utils.SelectCouponAdapter;
import solravo.Utils.SelectPackageAdapter;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.Applications;
import solravo.service.VerifyCouponTypeRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtendedValidationActivity extends AppCompatActivity implements VerifyCouponTypeRequest.VerifyCouponResponse {

    /**
     * Intent extra key under which the caller passes the raw coupon code.
     */
    private static final String COUPON_VALUE = "couponValue";
    /**
     * Request code for the READ_CONTACTS prompt; onRequestPermissionsResult acts only on results
     * carrying this value.
     */
    private static final int CONTACT_REQUEST_CODE = 111;
    private final String TAG = "ExtendedValidationAct";

    private String couponCode;
    private boolean isQrCoupon;
    /**
     * Null until the server response or a package choice sets it; the correction and cancel
     * handlers set it back to null.
     */
    public CouponType couponType;

    /**
     * Comes from the launching intent for QR coupons, otherwise from the phone cards; passed on to
     * ValidateActivity as "phoneNumber".
     */
    public String phoneNumber;
    public int selectedGroupId = -1; // selectedGroupId specifies the group to be activated
    /**
     * Created on the first Continuar click of package selection; together with runnable it pins
     * the pager while confirmation is pending.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Campaign logo URL taken from the verify response; loaded into the card logos for any coupon
     * type other than VOZ.
     */
    private String image_url;
    private ArrayList<solravo.model.RedeemedCouponModel.Package> packages; // Represents a list of groups of benefits, which may or may no be activated
    private String datosInfo = "";
    private String vozInfo = "";
    /**
     * Preferences file name shared by the benefit parsers (hours values) and the verify response
     * handler (coupon id and redeem type).
     */
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";

    // an integer with the index of the group in the list being shown at the moment
    private int selectedGroupPosition = -1;

    // hasConfirmedPackage is true if the packages haven't been selected or if it is selected and has been cancelled, but isn't true if the group has been selected but hasn't been confirm
    boolean hasConfirmedPackage = true;
    /**
     * Set true when a package is picked with Continuar and false when corregir undoes the pick.
     */
    boolean isViewPagerBlocked = false;

    // pagerIndex corresponds to the item the view pager is moved to when changing (and only when changing) between packages
    int pagerIndex = 0;

    /* This boolean is used to know if the activity is called from SplashActivity or from within the application, so the
       layout can be hidden or shown programmatically */
    private boolean isFromSplash = false;

    /**
     * Page the pinning runnable keeps restoring, recorded on each Continuar/Confirmar click.
     */
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extended_validation);

        // Decides later whether the phone number card is hidden after a non-voz number is
        // accepted; from splash it stays visible.
        isFromSplash = getIntent().getBooleanExtra("isFromSplash", false);
        packages = new ArrayList<>();

        // Spaces are stripped before sending, so a code typed as "AB 12 CD" is sent as "AB12CD".
        couponCode = getIntent().getStringExtra(COUPON_VALUE).replace(" ", "");
        isQrCoupon = getIntent().getBooleanExtra("isQrCoupon", false);

        // Only QR launches carry the phone number; manual entry collects it later in
        // showPhoneNumberDialog.
        if (isQrCoupon) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
        }

        VerifyCouponTypeRequest request = new VerifyCouponTypeRequest(Utils.VERIFY_COUPON_TYPE_URL, this);
        // The activity registers itself as the delegate, so the flow picks up again in
        // onVerifyCouponResponse below.
        request.delegate = this;

        request.execute(couponCode);
    }

    /**
     * Continues the redeem flow according to the coupon type: voz and combo coupons need the
     * READ_CONTACTS permission first, datos coupons go directly to ValidateActivity
     */
    public void initializeLogIn() {
        Log.d(TAG, "CouponType: " + couponType);
        // VOZ, SELECCION_VOZ and COMBO go through the contact permission step first, and DATOS
        // goes straight to validation. Types without a case here do nothing.
        switch (couponType) {
            case VOZ:
            case SELECCION_VOZ:
            case COMBO:
                requestContactPermission();
                break;
            case DATOS:
                startValidateActivity();
                break;
        }
    }

    public void showCouponSelectionDialog() {
        // Setting coupon selection view and initializing variables
        CardView selectCouponTypeCard = findViewById(R.id.select_coupon_type_card);
        selectCouponTypeCard.setVisibility(View.VISIBLE);
        View view = findViewById(R.id.coupon_type_selection_include);

        Button vozButton = view.findViewById(R.id.vozButton);
        Button datosButton = view.findViewById(R.id.datosButton);
        TextView vozInfoTextView = view.findViewById(R.id.vozInfo);

        // vozInfo is parsed as an integer and turned into display text by Utils before the
        // "unlimited calls" suffix is added.
        String formatedTime = Utils.getFormatedTotalTime(Integer.valueOf(vozInfo));
        vozInfoTextView.setText(formatedTime + " de llamadas ilimitadas");

        ListView applicationsInfoListView = view.findViewById(R.id.applicationsListView);
        // The list rows come from the "benefits" array inside datosInfo. getCouponBenefits also
        // stores the hours values in preferences as a side effect.
        applicationsInfoListView.setAdapter(new SelectCouponAdapter(this, R.layout.select_application_list_item, getCouponBenefits(datosInfo)));

        // Setting up click listeners
        vozButton.setOnClickListener(v -> {
            Log.d(TAG, "Selecciono Voz");
            couponType = CouponType.SELECCION_VOZ;
            requestContactPermission();
        });
        // Choosing datos skips the contacts permission; finish runs after startValidateActivity
        // returns.
        datosButton.setOnClickListener(v -> {
            couponType = CouponType.SELECCION_DATOS;
            Log.d(TAG, "Selecciono datos");
            startValidateActivity();
            finish();
        });
    }

    public void showPackageSelectionDialog() {
        // With exactly one package there is no choice to show: its id and type are taken directly
        // and the flow jumps to initializeLogIn without displaying the card.
        if (packages.size() == 1) {
            selectedGroupId = packages.get(0).getId();
            setCouponType(packages.get(0).getType());
            initializeLogIn();
            return;
        }

        // Card view that represents the layout being shown in the screen
        CardView selectPackageCard = findViewById(R.id.select_package_card);
        selectPackageCard.setVisibility(View.VISIBLE);
        View view = findViewById(R.id.select_package_include);

        ViewPager packagesViewPager = view.findViewById(R.id.packages_view_pager);
        SelectPackageAdapter adapter = new SelectPackageAdapter(this, packages);
        packagesViewPager.setAdapter(adapter);

        ImageView backArrowImageView = view.findViewById(R.id.backArrowImageView);
        ImageView forwardArrowImageView = view.findViewById(R.id.forwardArrowImageView);
        TextView selectPackageMessage = view.findViewById(R.id.select_package_message);
        TabLayout tabLayout = findViewById(R.id.tabDots);


        // Links the dot indicator to the pager; the true flag makes the dots refresh when the
        // adapter's data changes.
        tabLayout.setupWithViewPager(packagesViewPager, true);

        Button selectButton = view.findViewById(R.id.select_package_accept);
        // TextView is shown when confirming the group selected by the user, allows him to cancel group selection
        TextView corregirTextView = view.findViewById(R.id.corregirTextView);

        // Undoes a pending choice and returns the card to its initial Continuar state: it clears
        // the group and type, shows the arrows and dots, and resets hasConfirmedPackage to true so
        // the next click starts a fresh choice. It then stops the pinning runnable so the pager
        // can be swiped again.
        corregirTextView.setOnClickListener((layout) -> {

            selectedGroupId = -1;
            couponType = null;

            backArrowImageView.setVisibility(View.VISIBLE);
            forwardArrowImageView.setVisibility(View.VISIBLE);
            selectPackageMessage.setText("Selecciona tu premio:");

            hasConfirmedPackage = true;
            packagesViewPager.setOnTouchListener(null);

            corregirTextView.setVisibility(View.INVISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            selectButton.setText("Continuar");
            isViewPagerBlocked = false;

            handler.removeCallbacks(runnable);
        });

        // Coupons other than voz show the campaign logo
        if (couponType != CouponType.VOZ) {
            ImageView logoImage = view.findViewById(R.id.image_logo);
            Glide.with(this).load(image_url).into(logoImage);
        }

        // Two clicks make one choice. On the first click hasConfirmedPackage flips from true to
        // false, the card switches to Confirmar and the pager is pinned. On the second click it
        // flips back to true, the pinning stops, the card hides and initializeLogIn runs. Each
        // click reads the group id and type again from the current page, which the pin holds on
        // the page chosen first.
        selectButton.setOnClickListener(v -> {
            selectedGroupPosition = packagesViewPager.getCurrentItem();
            selectedGroupId = packages.get(selectedGroupPosition).getId();
            setCouponType(packages.get(selectedGroupPosition).getType());

            // Now the layout changes to below, waiting a confirmation

            selectButton.setText("Confirmar");
            corregirTextView.setVisibility(View.VISIBLE);
            selectPackageMessage.setText("Al seleccionar confirmar se activará tu paquete de:");

            // Changing the flag so the layout changes correctly between: Continuar -> Confirmar -> (Go to confirm, when clicking on confirm)
            hasConfirmedPackage = !hasConfirmedPackage;
            // After changing the layout flag, visibility for the arrows change, and have been disabled

            backArrowImageView.setVisibility(View.INVISIBLE);
            forwardArrowImageView.setVisibility(View.INVISIBLE);
            isViewPagerBlocked = true;

            // Stored so the pinning runnable knows which page to force back to.
            selectedIndex = packagesViewPager.getCurrentItem();

            if (hasConfirmedPackage) {
                handler.removeCallbacks(runnable);
                selectPackageCard.setVisibility(View.GONE);
                initializeLogIn();
                return;
            }

            tabLayout.setVisibility(View.INVISIBLE);
            // Created from the click handler, so it posts to the UI thread's looper, where the
            // pager may be touched.
            handler = new Handler();

            // Keeps the view pager fixed on the selected package while waiting for confirmation
            runnable = () -> {
                handler.postDelayed(runnable, 100);
                packagesViewPager.setCurrentItem(selectedIndex);
            };
            handler.post(runnable);
        });

        ImageButton backbutton = view.findViewById(R.id.backButton);
        backbutton.setOnClickListener(v -> {
            finish();
        });
        // Custom selectable view pager arrows logic
        backArrowImageView.setOnClickListener((view1) -> {
            // On the first page this sets pagerIndex to -1; ViewPager clamps the value and stays
            // on page 0. The forward arrow on the last page behaves the same way.
            pagerIndex = packagesViewPager.getCurrentItem() - 1;
            packagesViewPager.setCurrentItem(pagerIndex);
        });

        forwardArrowImageView.setOnClickListener((view1) -> {
            pagerIndex = packagesViewPager.getCurrentItem() + 1;
            packagesViewPager.setCurrentItem(pagerIndex);
        });
    }

    public void showPackageConfirmationDialog(int index) {
        CardView confirm_package_card = findViewById(R.id.confirm_package_card);
        confirm_package_card.setVisibility(View.VISIBLE);
        View view = findViewById(R.id.confirm_package_include);
        TextView messageTextView = view.findViewById(R.id.confirm_package_message);
        // Appends the package name to whatever text the view holds; the cancel handler restores
        // the resource text so repeated openings do not stack names.
        messageTextView.setText(messageTextView.getText() + " " + packages.get(index).getName() + "?");

        // Coupons other than voz show the campaign logo
        if (couponType != CouponType.VOZ) {
            ImageView logoImage = view.findViewById(R.id.image_logo);
            Glide.with(this).load(image_url).into(logoImage);
        }


        Button acceptButton = view.findViewById(R.id.accept_button);
        Button cancelButton = view.findViewById(R.id.cancel);

        acceptButton.setOnClickListener((layout) -> initializeLogIn());

        // Clears the choice and reopens package selection. With a single package that call goes
        // straight on to initializeLogIn instead of showing a card.
        cancelButton.setOnClickListener((layout) -> {
            messageTextView.setText(R.string.confirm_package_message);
            selectedGroupId = -1;
            couponType = null;
            showPackageSelectionDialog();
            confirm_package_card.setVisibility(View.GONE);
        });
    }

    /**
     * Shows request phone number view
     */
    public void showPhoneNumberDialog() {


        CardView requestPhoneNumberCard = findViewById(R.id.request_phone_number);

        requestPhoneNumberCard.setVisibility(View.VISIBLE);
        View view = findViewById(R.id.request_phone_number_include);
        ImageButton backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener((layout) -> finish());


        // The confirmation row stays hidden until the first number passes validation.
        final ConstraintLayout inputcorreo_two_constraint_layout = view.findViewById(R.id.inputcorreo_two_constraint_layout);
        inputcorreo_two_constraint_layout.setVisibility(View.INVISIBLE);
        final EditText answerEditText = view.findViewById(R.id.answerEditText);
        answerEditText.requestFocus();
        final EditText confirmEditText = view.findViewById(R.id.confirmEditText);


        if (couponType != CouponType.VOZ) {
            final ImageView imagen18_image_view = view.findViewById(R.id.imagen18_image_view);
            Glide.with(ExtendedValidationActivity.this).load(image_url).into(imagen18_image_view);
        }


        Button nextButton = view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(v -> {

            String answer = answerEditText.getText().toString();
            String confirm = confirmEditText.getText().toString();

            // A valid number has exactly ten characters and matches digits only, e.g. "5512345678"
            // passes while "55 1234 567" or "551234567" opens the length error dialog.
            if (answer.length() == 10 && answer.matches("[0-9]+")) {
                inputcorreo_two_constraint_layout.setVisibility(View.VISIBLE);
                // Waiting for confirmation
                if (confirm.equals("")) return;

                if (answer.equals(confirm)) {
                    phoneNumber = confirm;

                    // Voz coupons have no package choice. They continue to login unless the device
                    // is on Wi-Fi, in which case Utils shows its Wi-Fi dialog and the flow waits.
                    if (couponType == CouponType.VOZ) {
                        if (!Utils.isWifiConnected(this)) {
                            initializeLogIn();
                        } else {
                            Utils.showWifiDialog(this);
                        }
                    } else {
                        hideKeyboard();
                        showPackageSelectionDialog();
                        // When launched from splash the phone card stays visible beneath the
                        // package selection card.
                        if (!isFromSplash)
                            requestPhoneNumberCard.setVisibility(View.GONE);
                    }

                } else {
                    Toast.makeText(ExtendedValidationActivity.this, R.string.phone_match_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                showPhoneErrorDialog(R.string.phone_length_error);
            }
        });
    }

    /**
     * Shows view for confirming the phone number
     *
     * @param phoneNumber phone number input by the user (used for confirmation)
     */
    @SuppressLint("SetTextI18n")
    public void showPhoneConfirmationDialog(String phoneNumber) {
        CardView numberConfirmationCard = findViewById(R.id.phone_confirmation);
        numberConfirmationCard.setVisibility(View.VISIBLE);
        View view = findViewById(R.id.confirm_phone_number_include);

        TextView requestNumberMessage = view.findViewById(R.id.number_request_message);
        requestNumberMessage.setText(R.string.confirm_phone_number);
        requestNumberMessage.setTypeface(null, Typeface.BOLD);

        EditText confirmNumberEditText = view.findViewById(R.id.validatePhone);

        // The hint is the confirm_phone_number string without its first and last characters, e.g.
        // a quoted "abc" would become abc.
        confirmNumberEditText.setHint(getResources().getString(R.string.confirm_phone_number).substring(1, getResources().getString(R.string.confirm_phone_number).length() - 1));
        confirmNumberEditText.setHintTextColor(getResources().getColor(R.color.black));

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(confirmNumberEditText, InputMethodManager.SHOW_IMPLICIT);

        Button acceptButton = view.findViewById(R.id.phoneAccept);
        acceptButton.setText(R.string.confirm);

        Button cancelButton = view.findViewById(R.id.phoneCancel);
        cancelButton.setText(R.string.correction);

        if (couponType != CouponType.VOZ) {
            ImageView logoImage = view.findViewById(R.id.image_logo);
            Glide.with(this).load(image_url).into(logoImage);
        }

        acceptButton.setOnClickListener((layout) -> {
            Log.d(TAG, "telefono recibido");
            String validatePhone = confirmNumberEditText.getText().toString();

            // The parameter phoneNumber shadows the field here. The typed confirmation is compared
            // with the number passed in, and only on a match is it copied into the field.
            if (phoneNumber.equals(validatePhone)) {
                this.phoneNumber = validatePhone;

                if (couponType == CouponType.VOZ) {
                    if (!Utils.isWifiConnected(this)) {
                        initializeLogIn();
                    } else {
                        Utils.showWifiDialog(this);
                    }
                    // The voz branch returns before the card is hidden, so the card remains on
                    // screen behind the Wi-Fi dialog or the next activity. A mismatch falls
                    // through and hides it after queuing the error dialog.
                    return;
                } else {
                    hideKeyboard();
                    showPackageSelectionDialog();
                }
            } else {
                showPhoneErrorDialog(R.string.phone_match_error);
            }
            numberConfirmationCard.setVisibility(View.GONE);
        });

        // Correction ends this activity so the user returns to re-enter the code.
        cancelButton.setOnClickListener((layout) -> startInsertCodeActivity());
    }

    /**
     * QR launches already carry the phone number, so this applies the same routing as the phone
     * cards without asking for input.
     */
    private void qrRedeem(String telephone) {
        phoneNumber = telephone;
        if (couponType == CouponType.VOZ) {
            if (!Utils.isWifiConnected(this)) {
                initializeLogIn();
            } else {
                Utils.showWifiDialog(this);
            }
        } else {
            hideKeyboard();
            showPackageSelectionDialog();
        }
    }

    /**
     * @param errorMessageId string id that represents a String to be displayed in an error message
     */
    public void showPhoneErrorDialog(int errorMessageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ExtendedValidationActivity.this, R.style.AlertDialogStyle);
        builder.setTitle(R.string.error)
                .setCancelable(false)
                .setMessage(errorMessageId)
                .setPositiveButton(R.string.accept, (dialog, which) -> showPhoneNumberDialog());

        builder.create().show();
    }

    /**
     * Sets the couponType according to the type of the package
     *
     * @param typeOfPackage a String that represents the coupon type chosen by the user
     */
    public void setCouponType(String typeOfPackage) {
        // Maps the server's package type to the enum. "voz" becomes SELECCION_VOZ rather than VOZ,
        // so a chosen voz package still shows logos and goes through the contacts permission.
        // Unrecognised strings leave couponType unchanged.
        switch (typeOfPackage) {
            case "voz":
                couponType = CouponType.SELECCION_VOZ;
                break;
            case "datos":
                couponType = CouponType.DATOS;
                break;
            case "combo":
                couponType = CouponType.COMBO;
                break;
        }
    }

    /**
     * After choosing the coupon, phone number and permissions, this method is called to start a new activity for redeem a coupon.
     * The parameters passed to the activity are: coupon type, coupon code, phone number and selected group id.
     */
    public void startValidateActivity() {
        // Check if the user it's connected to WiFi and the enviroment is production
        if (Utils.isWifiConnected(this)
                && Utils.ENVIROMENT == Utils.Enviroments.PRODUCTION) {
            Utils.showWifiDialog(this);
            return;
        }
        Intent intent = new Intent(this, ValidateActivity.class);
        // The type travels as its ordinal, so the receiver has to map it back with the same enum
        // order.
        intent.putExtra("couponType", couponType.ordinal());
        intent.putExtra("couponCode", couponCode);
        intent.putExtra("phoneNumber", phoneNumber);
        // -1 when no package was chosen, e.g. for plain voz coupons.
        intent.putExtra("group_id", selectedGroupId);
        startActivity(intent);
        finish();
    }

    /**
     * Returning to code entry is done only by finishing this activity.
     */
    public void startInsertCodeActivity() {
        finish();
    }

    /**
     * Request and checking process for reading contacts permission
     */
    public void requestContactPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);

        // Both rationale branches issue the same request; the answer arrives in
        // onRequestPermissionsResult, and an already granted permission goes straight to
        // validation.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, CONTACT_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, CONTACT_REQUEST_CODE);
            }
        } else {
            startValidateActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult ");
        // Results for other request codes are ignored.
        if (requestCode == CONTACT_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startValidateActivity();
            } else if (grantResults.length == 0 || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                // A denial the prompt may still ask about, or an empty result from a cancelled
                // prompt, asks again.
                requestContactPermission();
            } else {
                // Denied for good ("don't ask again"): the redeem goes on without the contacts.
                startValidateActivity();
            }
        }
    }

    /**
     * Parses a JSON string whose benefit values are strings, converting them with Integer.valueOf.
     * A malformed document or a missing key returns an empty list, while a non-numeric value
     * throws NumberFormatException, which this catch does not handle.
     */
    public ArrayList<Applications> getCouponBenefits(String myJson) {
        try {
            JSONObject myJsonObject = new JSONObject(myJson);

            JSONArray benefits = myJsonObject.getJSONArray("benefits");
            ArrayList<Applications> datosBenefits = new ArrayList<>();

            for (int i = 0; i < benefits.length(); i++) {
                JSONObject benefit = benefits.getJSONObject(i);
                int application_id = Integer.valueOf(benefit.getString("application_id"));
                String application_name = benefit.getString("application");
                int mb = Integer.valueOf(benefit.getString("mb"));
                int hours = Integer.valueOf(benefit.getString("hours"));
                int hours_activate = Integer.valueOf(benefit.getString("hours_activate"));
                SharedPreferences sharedPreferences = getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE);

                SharedPreferences.Editor myEdit = sharedPreferences.edit();

                // Each benefit overwrites the same two keys, so after the loop they hold the last
                // benefit's values; benefits with hours 24 and then 48 leave 48 stored.
                myEdit.putInt("hours_activate", hours_activate).apply();
                myEdit.putInt("hours", hours).apply();
                Log.e("valor","ñas horas del valor son la siguientes"+hours_activate);

                datosBenefits.add(new Applications(application_id, application_name, hours, mb));
            }

            return datosBenefits;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Error", "Getting datos benefits");
            return new ArrayList<>();
        }
    }

    public void showToast(String msg) {
        final Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        // The toast is shown only when its message TextView can be found to centre the text;
        // otherwise nothing appears.
        TextView text = toast.getView().findViewById(android.R.id.message);
        if (text != null) {
            text.setGravity(Gravity.CENTER);
            toast.show();

        }
    }

    public void showDialog(Activity activity, String msg) {
        // Builds the dialog on the given activity's UI thread. Accepting it finishes that
        // activity, which ends the redeem flow for an unusable coupon.
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Aviso")
                    .setMessage(msg)
                    .setPositiveButton(R.string.accept, (dialog, which) ->
                            activity.finish()
                    );
            builder.show();
        });
    }

    /**
     * Turns each entry of the response's "benefits" array into a Package of applications and
     * appends it to packages. Calling it twice would add the groups twice. getInt also accepts
     * numeric strings.
     */
    public void parseBenefits(JSONObject jsonObject) {
        try {
            JSONArray benefits = jsonObject.getJSONArray("benefits");
            for (int i = 0; i < benefits.length(); i++) {
                JSONObject benefits_group = benefits.getJSONObject(i);

                int group_id = benefits_group.getInt("group_id");
                String group_name = benefits_group.getString("group_name");
                String group_type = benefits_group.getString("group_type");
                JSONArray applications = benefits_group.getJSONArray("applications");

                ArrayList<Applications> applicationsArrayList = new ArrayList<>();

                for (int j = 0; j < applications.length(); j++) {
                    JSONObject application = applications.getJSONObject(j);
                    int application_id = application.getInt("application_id");
                    String application_name = application.getString("application");

                    int mb = application.getInt("mb");
                    int hours = application.getInt("hours");
                    int hours_activate = application.getInt("hours_activate");
                    SharedPreferences sharedPreferences = getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE);

                    SharedPreferences.Editor myEdit = sharedPreferences.edit();

                    // Overwritten for every application, so the value from the last application of
                    // the last group is the one kept.
                    myEdit.putInt("hours_activate", hours_activate).apply();
                    Log.e("valor","ñas horas del valor son la siguientes"+hours_activate);

                    applicationsArrayList.add(new Applications(application_id, application_name, hours, mb));

                }
                packages.add(new solravo.model.RedeemedCouponModel.Package(group_id, group_name, group_type, applicationsArrayList));
            }
        } catch (JSONException err) {
            // A malformed group stops parsing there; groups added before it stay in packages.
            err.printStackTrace();
        }

    }

    @Override
    public void onVerifyCouponResponse(JSONObject response) {
        Log.d(TAG, "OnVerifyCouponResponse: " + response.toString());
        try {
            String iCoupon = "error";
            String url_form; // a complete form redirect , with parameters on the same url
            String url_form_end; //a complete form redirect , with parameters on the same url
            int show_form; //when 1 redirect the form

            // Responses without a "success" key are not handled at all and leave the activity
            // waiting.
            if (response.has("success")) {
                url_form = null;
                show_form = 0;
                url_form_end = null;
                // Fields are read in order and the first missing one ends this block. For example,
                // a campaign without "form_url_end" keeps iCoupon as "error" and skips the
                // preference writes, while show_form has already been read.
                try {
                    url_form = response.getJSONObject("campaign").getString("form_url");
                    show_form = response.getJSONObject("campaign").getInt("show_form");
                    url_form_end = response.getJSONObject("campaign").getString("form_url_end");
                    iCoupon = response.getJSONObject("coupon").getString("id");
                    String redeemType = response.getJSONObject("campaign").getString("redeem_type");


                    SharedPreferences sharedPreferences = getSharedPreferences(MY_SHARED_PREFRENCE, this.MODE_PRIVATE);
                    SharedPreferences.Editor myEdit = sharedPreferences.edit();
                    myEdit.putString("idCoupon", iCoupon).apply();
                    myEdit.putString("redeem_type", redeemType).apply();
                    Log.i(TAG, "onVerifyCouponResponse_idCoupon= " + iCoupon);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The form opens on top of this activity and the verification flow below still
                // continues.
                if (show_form == 1) {
                    try {
                        Intent intent = new Intent(this, WebviewFormulario.class);
                        intent.putExtra("url", url_form);
                        intent.putExtra("endUrl", url_form_end);
                        intent.putExtra("idCoupon", iCoupon);
                        this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A response without "message" throws here and the outer catch ends handling
                // silently.
                String message = response.getString("message");
                Log.d(TAG, "onVerifyCouponResponse()_MESSAGE=" + message);

                if (response.getBoolean("success")) {
                    // A missing "benefits" array also throws here and is caught by the outer
                    // handler.
                    boolean hasBenefits = response.getJSONArray("benefits").length() != 0; // checks if coupon contains benefits
                    boolean isVoz = response.getString("type").equals("voz");


                    /*
                     Coupons without benefits are only accepted when they are voz type; otherwise a dialog tells the user
                     that the coupon isn't valid for this version of the app and the coupon isn't activated*/
                    if (!hasBenefits && !isVoz) {
                        showDialog(this, "El cupón introducido no es válido para esta versión de la aplicación");
                    } else {
                        Log.d(TAG, "***************Response=" + response.toString());
                        // Packages are filled before any routing, because qrRedeem and the phone
                        // cards go on to showPackageSelectionDialog, which reads them.
                        parseBenefits(response);
                        // Non-voz coupons leave couponType unset until a package is chosen.
                        if (isVoz) couponType = CouponType.VOZ;

                        if (response.has("campaign")) {
                            image_url = response.getJSONObject("campaign").getString("logo");
                        }
                        if (isQrCoupon) {
                            qrRedeem(phoneNumber);
                        } else {
                            showPhoneNumberDialog();
                        }
                        Log.d(TAG, "CouponType 1: " + couponType);
                        Log.d(TAG, packages.toString());
                    }
                } else {
                    try {
                        // A known status shows its message and finishes. An empty status finishes
                        // only when the message says the coupon does not exist, otherwise the
                        // activity stays open. Any other status shows the server message and
                        // closes through startInsertCodeActivity. A response without status closes
                        // silently.
                        if (response.has("status")) {
                            switch (response.getString("status")) {
                                case "timeout":
                                    // Toast.makeText throws on a thread without a Looper, so each
                                    // message is retried through runOnUiThread before finishing.
                                    try {
                                        Toast.makeText(ExtendedValidationActivity.this, "Verifica tu conexión de internet", Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(ExtendedValidationActivity.this, "Verifica tu conexión de internet", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } catch (Exception es) {
                                            es.printStackTrace();
                                        }
                                    }
                                    finish();
                                    break;
                                case "En uso":
                                    try {
                                        Toast.makeText(ExtendedValidationActivity.this, "Este cupón ya fue utilizado previamente", Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(ExtendedValidationActivity.this, "Este cupón ya fue utilizado previamente", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } catch (Exception es) {
                                            es.printStackTrace();
                                        }
                                    }
                                    finish();
                                    break;

                                case "Expirado":
                                    try {
                                        Toast.makeText(ExtendedValidationActivity.this, "Este cupón ya ha expirado", Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(ExtendedValidationActivity.this, "Este cupón ya ha expirado", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } catch (Exception es) {
                                            es.printStackTrace();
                                        }
                                    }
                                    finish();
                                    break;
                                case "Suspendido":
                                    try {
                                        Toast.makeText(ExtendedValidationActivity.this, "Este cupón ya fue suspendido", Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(ExtendedValidationActivity.this, "Este cupón ya fue suspendido", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } catch (Exception es) {
                                            es.printStackTrace();
                                        }
                                    }
                                    finish();
                                    break;
                                case "El cupón no existe":
                                    try {
                                        Toast.makeText(ExtendedValidationActivity.this, "El cupón no existe, favor de verificarlo", Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(ExtendedValidationActivity.this, "El cupón no existe, favor de verificarlo", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } catch (Exception es) {
                                            es.printStackTrace();
                                        }
                                    }
                                    finish();
                                    break;
                                case "":
                                    if (message.equals("El cupón no existe")) {
                                        try {
                                            Toast.makeText(ExtendedValidationActivity.this, "El cupón no existe, favor de verificarlo", Toast.LENGTH_LONG).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            try {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(ExtendedValidationActivity.this, "El cupón no existe, favor de verificarlo", Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            } catch (Exception es) {
                                                es.printStackTrace();
                                            }
                                        }
                                        finish();
                                    }
                                    break;

                                default:
                                    try {
                                        Toast.makeText(ExtendedValidationActivity.this, message, Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(ExtendedValidationActivity.this, message, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } catch (Exception es) {
                                            es.printStackTrace();
                                        }
                                    }
                                    startInsertCodeActivity();
                            }
                        } else {
                            startInsertCodeActivity();
                        }
                    } catch (JSONException e) {
                        // A malformed failure response keeps the activity open and only shows the
                        // connection message.
                        Toast.makeText(ExtendedValidationActivity.this, "Verifica tu conexión de internet", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard if it is opened. First, the view used to determine if it is open
     * is the current focus of this window, and if it is null, a new view is instantiated
     * in order to be used for obtaining the window token.
     **/
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) currentFocus = new View(this);
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    /**
     * ValidateActivity receives these as ordinals, so inserting or reordering constants changes
     * the numbers it gets. Among the shown code, SELECCION is declared but never assigned.
     */
    public enum CouponType {
        DATOS, VOZ, SELECCION, SELECCION_DATOS, SELECCION_VOZ, COMBO;
    }
}
