/*
 * Collects and confirms a 10-digit phone number as the last page of the pager, then sends the data
 * gathered in the static infoModel to one of two remote requests and passes the returned coupon on
 * to redemption. The next button walks through two fields: the first tap checks the number and
 * reveals the confirmation field, the second checks that both match and calls saveAnswers.
 * saveAnswers fills in device data and shows a confirmation dialog. Accepting it advances a
 * persisted counter and, depending on the stored coupon and the DynamicLink preferences, calls
 * Nutrivalidate, walliaAPI or redeem. The requests report back through processResult or
 * processResultValidate, which share one progress dialog, and onDestroy clears the link values
 * from the preferences.
 */
package com.solravo.publifon3.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.solravo.ConnectionWarningActivity;
import com.solravo.publifon3.QRActivity;
import com.solravo.publifon3.QRFragmentsActivity;
import com.solravo.publifon3.api.WalliaAPI;
import com.solravo.publifon3.models.QuestionsModel;
import com.solravo.publifon3.utils.Notifications;
import com.solravo.publifon3.utils.Publfon3Utils;

import de.blinkt.publifon_datos.api.Nutrivalidate;

import io.cordova.publifon.R;

import java.util.ArrayList;
import java.util.Objects;

import solravo.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import static com.solravo.publifon3.QRActivity.infoModel;

/**
 * Both callback interfaces are implemented so that the two requests can hand their JSON response
 * text back to this fragment through their delegate fields.
 */
public class PhoneFragment extends Fragment implements WalliaAPI.OnWalliaResult, Nutrivalidate.OnValidateResult {

    private static final String FRAGMENT_TITLE = "Número telefónico";
    private static final String TAG = "PhoneFragment";

    //Views
    private TextView nextButtonTextView;
    private TextView questionTitleTextView;
    private ImageButton backButton;
    private EditText answerEditText;
    private EditText confirmEditText;
    private TextView pageTextView;
    private TextView changeEmailTextView;
    private ConstraintLayout inputCorreoConstraintLayout;


    //Views for composite views
    private TextView fragmentTitleTextView;

    //Store questions/coupon
    private ArrayList<String> coupons = new ArrayList<>();
    private ArrayList<QuestionsModel> questions = new ArrayList<>();
    /**
     * The "com.solravo" store holds dummyIndex, hasCoupon and userID; it is assigned in init, so
     * the dialog and the callbacks rely on the view having been created first.
     */
    private SharedPreferences sharedPreferences;

    //Utilities
    private int questionsIndex = 0;
    private int dummyIndex = 0;

    //ProgressDialog
    private ProgressDialog dialog;

    //WalliaAPI
    private JSONObject userJSON;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.complex_question_layout, container, false);
        Log.d(TAG, "OnCreateView");
        //Create the model of questions
        initQuestionsArrayList();
        init(rootView);
        return rootView;
    }


    private void init(View view) {

        sharedPreferences = getActivity().getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        Log.d(TAG,"DummyIndex 1: " + sharedPreferences.getInt("dummyIndex",0));
        // dummyIndex persists in the "com.solravo" preferences across launches and is advanced
        // each time the confirmation dialog is accepted.
        dummyIndex = sharedPreferences.getInt("dummyIndex",0);

        SharedPreferences prefs = getActivity().getSharedPreferences("DynamicLink",Context.MODE_PRIVATE);
        String uniqueID = prefs.getString("uniqueid","");
        String phoneNumber = prefs.getString("phonenumber","");

        // Seven fixed codes; only the size of the list is read, as the wrap point for dummyIndex
        // in the confirmation dialog.
        coupons.add("NUTRI101");
        coupons.add("NUTRI102");
        coupons.add("NUTRI103");
        coupons.add("NUTRI104");
        coupons.add("NUTRI105");
        coupons.add("NUTRI106");
        coupons.add("NUTRI107");

        backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(view1 -> {
            // When the activity's static IS_REGISTERED flag is set, back clears it and closes the
            // activity; otherwise it sends the pager to page 4.
            if (QRFragmentsActivity.IS_REGISTERED){
                QRFragmentsActivity.IS_REGISTERED = false;
                getActivity().finish();
            }
            else {
                ((QRFragmentsActivity) getActivity()).setViewPager(4);
            }
        });

        fragmentTitleTextView = view.findViewById(R.id.fragmentTitleTextView);
        questionTitleTextView = view.findViewById(R.id.questionTextView);

        fragmentTitleTextView.setText(FRAGMENT_TITLE);

        answerEditText = view.findViewById(R.id.answerEditText);
        answerEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A stored phone number of 0 counts as unset, so the field stays empty for a user with no
        // number yet.
        if(QRActivity.infoModel.getPhoneNumber()!=0){
            answerEditText.setText(String.valueOf(QRActivity.infoModel.getPhoneNumber()));
        }
        // A rebuilt view starts at the first field with the confirmation hidden, so the step does
        // too. confirmEditText is still null (or the old view's) at this point. This works only
        // because changeText at index 0 touches the first field alone.
        questionsIndex = 0;
        changeText(questionTitleTextView, answerEditText,confirmEditText, questions, questionsIndex);

        confirmEditText = view.findViewById(R.id.confirmEditText);
        confirmEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        if(QRActivity.infoModel.getPhoneNumber()!=0){
            confirmEditText.setText(String.valueOf(QRActivity.infoModel.getPhoneNumber()));
        }
        inputCorreoConstraintLayout = view.findViewById(R.id.inputcorreo_two_constraint_layout);
        // The confirmation field stays hidden until the first number passes the checks;
        // changeQuestion shows it when moving to index 1.
        inputCorreoConstraintLayout.setVisibility(View.GONE);

        nextButtonTextView = view.findViewById(R.id.nextButton);
        nextButtonTextView.setOnClickListener(v -> {
                changeQuestion(getContext(), questionTitleTextView, answerEditText,confirmEditText,inputCorreoConstraintLayout, questions);

        });

        // This runs after the infoModel prefill, so for a user with a uniqueid the number from the
        // DynamicLink preferences replaces it, and both fields are locked so only that number can
        // be submitted.
        if (!Objects.equals(uniqueID, "")){
            answerEditText.setText(phoneNumber);
            answerEditText.setEnabled(false);

            confirmEditText.setText(phoneNumber);
            confirmEditText.setEnabled(false);
        }

        changeEmailTextView = view.findViewById(R.id.changeEmailButton);
        // This button also sends the pager to page 4, the same target as back when not registered.
        changeEmailTextView.setOnClickListener(v -> {
            ((QRFragmentsActivity) getActivity()).setViewPager(4);
        });

        pageTextView = view.findViewById(R.id.pageTextView);
        pageTextView.setText("Paso 6/6");
    }

    private void initQuestionsArrayList() {
        // The questions field outlives the view, and onCreateView runs again when the view is
        // rebuilt; without the clear the list would grow to four entries and questions.size()-1
        // would no longer point at the confirmation field.
        questions.clear();
        SharedPreferences prefs = getActivity().getSharedPreferences("DynamicLink",Context.MODE_PRIVATE);
        String phoneNumber = prefs.getString("phonenumber","");
        // The first entry takes the DynamicLink phone number (empty when none is stored) for its
        // text values; the second takes its hint from the string resources.
        questions.add(new QuestionsModel(
                "\u00bfCua\u0301l es tu celular?",
                phoneNumber,
                phoneNumber
        ));
        questions.add(new QuestionsModel(
                "\u00bfCua\u0301l es tu celular?",
                getResources().getString(R.string.phone_number__confirmation_hint),
                ""
        ));

    }

    /**
     * Metodo para cambiar de campo al oprimir el botón siguiente
     *
     * @param questionTextView
     * @param answerEditText
     * @param questions
     */
    public void changeQuestion(Context context, TextView questionTextView, EditText answerEditText,EditText confirmEditText,ConstraintLayout confirmCorreoConstraintLayout, ArrayList<QuestionsModel> questions) {
        // At index 0 the entry must be non-empty and exactly 10 characters long; for example 55123
        // gets a toast and the index stays at 0, so the answer is stored only after both checks
        // pass.
        if (questionsIndex == 0 && answerEditText.getText().toString().equals("")){
            Notifications.showToast(context,"Debes ingresar tu número de teléfono");
            return;
        }
        else if(questionsIndex == 0 && !answerEditText.getText().toString().equals("")){
            if (answerEditText.getText().toString().length() != 10){
                Notifications.showToast(context,"Debes ingresar un número de 10 dígitos");
                return;
            }
            questions.get(questionsIndex).setAnswer(answerEditText.getText().toString());
        }

        // The same checks at index 1 apply to the confirmation field, with their own messages.
        if (questionsIndex == 1 && confirmEditText.getText().toString().equals("")){
            Notifications.showToast(context,"Debes confirmar tu número de teléfono");
            return;
        }
        else if(questionsIndex == 1 && !confirmEditText.getText().toString().equals("")){
            if (confirmEditText.getText().toString().length() != 10){
                Notifications.showToast(context,"El número de confirmación debe tener 10 dígitos");
                return;
            }
            questions.get(questionsIndex).setAnswer(confirmEditText.getText().toString());
        }

        if(questionsIndex < questions.size()){
            // With two questions index 1 is the last, so arriving here means both fields passed
            // their checks; the numbers are then compared, and a mismatch keeps the user on the
            // confirmation step without saving.
            if(questionsIndex == questions.size()-1){
                confirmCorreoConstraintLayout.setVisibility(View.VISIBLE);

                if (!answerEditText.getText().toString().equals(confirmEditText.getText().toString())){
                    Notifications.showToast(context,"Los números no coinciden");
                    return;
                }
                saveAnswers();
            }
            else {
                // The pre-increment moves the index from 0 to 1 before changeText, so the title
                // and the confirmation hint come from the second question; the field is then shown
                // and its hint set directly.
                changeText(questionTextView, answerEditText,confirmEditText, questions, ++questionsIndex);
                if (questionsIndex == 1){
                    confirmCorreoConstraintLayout.setVisibility(View.VISIBLE);
                    confirmEditText.setHint(questions.get(1).getQuestionHint());
                }
                if (questionsIndex == 2){
                    questionsIndex -= 1;
                }
            }
        }
    }

    /**
     * Metodo para cambiar de texto en las preguntas y hints
     * @param questionTextView
     * @param answerEditText
     * @param questions
     * @param questionsIndex
     */
    public static void changeText(TextView questionTextView, EditText answerEditText, EditText confirmEditText, ArrayList<QuestionsModel> questions, int questionsIndex) {
        if (questionsIndex >= questions.size()) {
            return;
        }
        questionTextView.setText(Html.fromHtml("<b>" + questions.get(questionsIndex).getQuestionTitle() + "</b>"));

          // Index 0 targets the first field and any other index targets confirmEditText, which
          // must already be bound when a non-zero index is passed.
          if(questionsIndex == 0){
              answerEditText.setHint(questions.get(questionsIndex).getQuestionHint());
          }
          else {
              confirmEditText.setHint(questions.get(questionsIndex).getQuestionHint());
          }
    }

    /**
     * Método para guardar los datos del usuario al finalizar el registro
     */
    private void saveAnswers(){

        SharedPreferences prefs = getActivity().getSharedPreferences("DynamicLink",Context.MODE_PRIVATE);
        String uniqueID = prefs.getString("uniqueid","");

        // The confirmation text is parsed because at this point it matches the first field and has
        // 10 characters; a 10-digit value fits well within the range of a long.
        infoModel.setPhoneNumber(Long.valueOf(confirmEditText.getText().toString()));
        // The build version and the model name both come from getPlatform, while the OS version is
        // fixed text.
        infoModel.setBuildVersion(Publfon3Utils.getPlatform(getContext()));
        infoModel.setDeviceID(Publfon3Utils.getDeviceID(getContext()));
        infoModel.setOsVersion("Android");
        infoModel.setModelName(Publfon3Utils.getPlatform(getContext()));


        // Users who arrived with a uniqueid get a fixed unicode and a user ID of "0" before any
        // request is built.
        if (!Objects.equals(uniqueID, "")){
            infoModel.setUnicode("NUTRI");
            infoModel.setUserID("0");
        }

        Log.d(TAG, "User ID: " + infoModel.getUserID() );
        Log.d(TAG, "User First Name: " + infoModel.getUserNames());
        Log.d(TAG, "User Last Name: " + infoModel.getUserLastNames());
        Log.d(TAG, "User Email: " + infoModel.getUserEmail());
        Log.d(TAG, "User Mobile Number: " + infoModel.getPhoneNumber());
        Log.d(TAG, "User Build Version: " + infoModel.getBuildVersion());
        Log.d(TAG, "User OS Version: " + infoModel.getOsVersion());
        Log.d(TAG, "User Device Id: " + infoModel.getDeviceID());
        Log.d(TAG, "User Unicode: " + infoModel.getUnicode());
        Log.d(TAG, "User Latitude: " + infoModel.getLatitude());
        Log.d(TAG, "User Longitude: " + infoModel.getLongitude());
        Log.d(TAG, "User Model Name: " + infoModel.getModelName());
        Log.d(TAG, "User Age: " + infoModel.getAge());
        Log.d(TAG, "User CP: " + infoModel.getPostalCode());

        // Nothing is sent to either service until the user taps Continuar in this dialog; Cambiar
        // only closes it so the numbers can be edited.
        showDialog(getContext(), "Publifon","Verifica que tus datos sean  correctos: \n\n "+ infoModel.getPhoneNumber());
    }

    public void redeem(String coupon, boolean isValidated) {

        Log.d(TAG,"coupon 3: " + coupon);

        // Spaces are removed anywhere in the code, so "NUTRI 101" becomes "NUTRI101".
        String couponValue = coupon.replace(" ", "");

        // One fixed address entered as the coupon switches Utils to the pre-production environment
        // and reloads its URLs before the connection checks below run.
        if (couponValue.equals("developer@google.com")){
            Utils.ENVIROMENT  = Utils.Enviroments.PRE_PRODUCTION;
            Utils.reloadURLs();
        }

        // Airplane mode stops the flow at a warning screen.
        if (Utils.isAirplaneModeOn(getContext())) {
            Intent i = new Intent(getContext(), ConnectionWarningActivity.class);
            i.putExtra("isAirplaneModeOn", true);
            startActivity(i);
            return;

        } else {
            // The cellular data check runs only when the device is not on Wi-Fi, before
            // mobileDataEnabled is read below.
            if (!Utils.isWifiConnected(getContext())){
                Publfon3Utils.checkIfCellularDataIsEnabled(getContext());
            }
        }
        //CHECK IF WIFI IS ENABLED
        if (Utils.isWifiConnected(getContext()) &&  Utils.ENVIROMENT == Utils.Enviroments.PRODUCTION) {

            Intent i = new Intent(getContext(), ConnectionWarningActivity.class);
            i.putExtra("isCellularDataEnabled", true);
            startActivity(i);
        } else {
            //CHECK IF CELLULAR DATA IS ENABLED


            if (Publfon3Utils.mobileDataEnabled == true) {

                // isValidated picks the path: false requests a coupon through walliaAPI, and true
                // opens the extended validation screen with the cleaned coupon and the phone
                // number. Both callbacks pass true, so the coupons they receive go straight to
                // validation.
                if (Publfon3Utils.couponFieldCheck(getContext(),couponValue, isValidated)) {

                    if (Publfon3Utils.hasPermissions(getContext())) {

                        if(!isValidated){
                            Log.d(TAG,"coupon 4: " + coupon);
                            walliaAPI();
                        }else {
                            Log.d(TAG,"coupon 5: " + coupon);
                            startActivity(Publfon3Utils.goToExtendedValidationActivity(couponValue, getContext(), String.valueOf(infoModel.getPhoneNumber())
                            ));
                        }
                    } else {
                        // Without the required permissions, the alert dialog for the coupon is
                        // shown instead of continuing.
                        Publfon3Utils.showAlertDialog(getContext(), couponValue);
                    }
                }
            }
        }
    }

    /**
     * Metodo para validar la información del usuario
     * @param context
     * @param title
     * @param message
     */
    public void showDialog(Context context, String title, String message) {

        //BUTTON CREATE ALERT DIALOG
        SharedPreferences prefs = getActivity().getSharedPreferences("DynamicLink",Context.MODE_PRIVATE);
        String uniqueID = prefs.getString("uniqueid","");
        String deepLink = prefs.getString("deepLink","");
        String valueQR = prefs.getString("valueQR","");

        // Users with a uniqueid get hasCoupon reset to empty, which sends the positive button down
        // the Nutrivalidate branch instead of redeeming a stored coupon.
        if(!Objects.equals(uniqueID, "")){
            sharedPreferences.edit().putString("hasCoupon","").apply();
        }

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)

                .setPositiveButton("Continuar", (dialog, which) -> {

                    // The counter is re-read because an earlier launch may have advanced it. After
                    // each tap it holds a value from 1 to 7: at 7 it wraps to 0 and is then
                    // incremented, so 7 becomes 1.
                    dummyIndex = sharedPreferences.getInt("dummyIndex",0);

                    if (dummyIndex == coupons.size()){
                        dummyIndex = 0;
                        sharedPreferences.edit().putInt("dummyIndex",dummyIndex).apply();
                    }
                    dummyIndex = dummyIndex+1;
                    sharedPreferences.edit().putInt("dummyIndex",dummyIndex).apply();

                    // An empty hasCoupon leads to a new request; any other value is passed to
                    // redeem with isValidated false.
                    String coupon = sharedPreferences.getString("hasCoupon","empty");

                    Log.d(TAG,"coupon 0: " + coupon);

                    // This is the same Wi-Fi gate as in redeem, applied before any request is
                    // made.
                    if (Utils.isWifiConnected(getContext()) &&  Utils.ENVIROMENT == Utils.Enviroments.PRODUCTION){
                        Intent i = new Intent(getContext(), ConnectionWarningActivity.class);
                        i.putExtra("isCellularDataEnabled",true);
                        startActivity(i);
                    }
                    else {

                        if (coupon.equals("")){
                            Log.d(TAG,"coupon 1: " + coupon);
                            if(!Objects.equals(uniqueID, "")){
                                Nutrivalidate();
                            }
                            else {
                                // Users without a uniqueid get a coupon request only when the
                                // stored deepLink equals one fixed link or a QR value is stored;
                                // otherwise the tap only advances the counter.
                                if(deepLink.equals("https://www.app.example/QAWSEDRFTGYHUJIK") || !valueQR.equals("")){
                                    walliaAPI();
                                }
                            }

                        }
                        else{
                            Log.d(TAG,"coupon 2: " + coupon);
                            redeem(coupon,false);
                        }
                    }
                })
                .setNegativeButton("Cambiar", null)
                .show();
    }

    private void Nutrivalidate() {

        SharedPreferences prefs = getActivity().getSharedPreferences("DynamicLink",Context.MODE_PRIVATE);
        String uniqueID = prefs.getString("uniqueid","");
        //Request to validate code
        JSONObject userJSON = Publfon3Utils.createUserJSONNutri(infoModel);
        Log.d(TAG,"Nutrivalidate_JSON: "+userJSON);
        // ProgressDialog.show already displays the dialog; the same field is used by walliaAPI and
        // is dismissed in whichever callback answers.
        dialog = ProgressDialog.show(getContext(), "", "Espere un momento...", true);
        dialog.show();
        Nutrivalidate validate = new Nutrivalidate(uniqueID,userJSON);
        // The response is delivered to processResultValidate through the delegate field.
        validate.delegate = this::processResultValidate;
        validate.execute();
    }

    /**
     * Método para obtener un cupón desde la API Wallia
     */
    private void walliaAPI() {
        JSONObject userJSON = Publfon3Utils.createUserJSON(infoModel);
        Log.d(TAG,"WalliaAPI_JSON: "+userJSON);
        dialog = ProgressDialog.show(getContext(), "", "Espere un momento...", true);
        dialog.show();
        WalliaAPI api = new WalliaAPI(userJSON);
        // The response is delivered to processResult through the delegate field.
        api.delegate = this::processResult;
        api.execute();
    }

    @Override
    public void processResult(String output) {
        Log.d(TAG,"ProcessResult: " + output);
        SharedPreferences prefs = getActivity().getSharedPreferences("DynamicLink",Context.MODE_PRIVATE);
        String uniqueID = prefs.getString("uniqueid","");

        try {
            JSONObject jsonObject = new JSONObject(output);
            // The response must contain success and message; a missing key or text that is not
            // JSON throws JSONException, which is reported as a connection failure.
            boolean success = jsonObject.getBoolean("success");
            String message = jsonObject.getString("message");
            if (success) {

                String newCoupon = jsonObject.getString("newCoupon");
                String userID = jsonObject.getString("userID");

                Log.d(TAG,"success: " + success);
                Log.d(TAG,"message: " + message);
                Log.d(TAG,"newCoupon: " + newCoupon);
                Log.d(TAG,"userID: " + userID);

                // Storing userID and newCoupon in the "com.solravo" preferences means a later
                // confirmation by a user without a uniqueid redeems hasCoupon directly instead of
                // requesting again.
                sharedPreferences.edit().putString("userID",userID).apply();
                sharedPreferences.edit().putString("hasCoupon",newCoupon).apply();
                if(Objects.equals(uniqueID, "")) {
                    Publfon3Utils.saveUserData(infoModel, getContext());
                }
                infoModel.setUserID(userID);
                // Passing true sends the new coupon to the extended validation screen rather than
                // back to walliaAPI.
                redeem(newCoupon,true);
            } else {
                Notifications.showToast(getContext(), message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Notifications.showToast(getContext(), "Ocurrió un fallo de conexión");
        }
        // This runs whatever the outcome (success, server message or parse error) for users
        // without a uniqueid, in addition to the call made on success.
        if(Objects.equals(uniqueID, "")){
            Publfon3Utils.saveUserData(infoModel, getContext());
        }


        // The dialog is dismissed last, after redeem may already have started another activity.
        dialog.dismiss();
    }

    @Override
    public void processResultValidate(String output) {
        Log.e(TAG,"ProcessResult: " + output);
        try {

            JSONObject jsonObject = new JSONObject(output);
            // When the JSON value of data is null, getString gives the text "null". Any other
            // value is read as an object whose name is the coupon, so data {"name":"X"} leads to
            // redeem("X", true).
            if(!jsonObject.getString("data").equals("null")){
                redeem(jsonObject.getJSONObject("data").getString("name"), true);
            }
            else {
                // With null data, success decides between logging the fields and showing the
                // server message; nothing is redeemed on this path.
                boolean success = jsonObject.getBoolean("success");
                String message = jsonObject.getString("message");
                if (success) {

                    String data = jsonObject.getString("data");
                    String newCoupon = jsonObject.getString("code");

                    Log.d(TAG,"success: " + success);
                    Log.d(TAG,"newCoupon: " + newCoupon);
                    Log.d(TAG,"message: " + message);
                    Log.d(TAG,"userID: " + data);
                } else {
                    Notifications.showToast(getContext(), message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Notifications.showToast(getContext(), "Ocurrió un fallo de conexión");
        }

        dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //EDITING SHARED PREFERENCES WITH PHONENUMBER, UNIQUEID AND DEEPLINK
        SharedPreferences prefs = getActivity().getSharedPreferences("DynamicLink",Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Clearing phonenumber, uniqueid and deepLink ends link mode: the next time these
        // fragments build their views, uniqueid reads as empty and the phone fields stay editable.
        prefsEditor.putString("phonenumber","").apply();
        prefsEditor.putString("uniqueid","").apply();
        prefsEditor.putString("deepLink","").apply();
    }
}
