/*
 * Collects the user's e-mail address in two taps: first the address, then a matching confirmation
 * in a second input row. When the DynamicLink preferences hold no "uniqueid", init prefills both
 * fields from the shared QRActivity.infoModel and wires the next button to changeQuestion.
 * changeQuestion moves questionsIndex from 0 to 1; on the second tap it compares both fields and
 * calls saveAnswers, which stores the address and shows pager page 5. redeem is a separate coupon
 * path: it checks airplane mode, Wi-Fi and mobile data through Utils and Publfon3Utils before
 * starting a validation screen or calling a permissions dialog helper.
 */
package com.solravo.publifon3.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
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
import com.solravo.publifon3.models.QuestionsModel;
import com.solravo.publifon3.utils.Notifications;
import com.solravo.publifon3.utils.Publfon3Utils;

import io.cordova.publifon.R;

import java.util.ArrayList;
import java.util.Objects;

import solravo.Utils.Utils;

public class EmailFragment extends Fragment {

    private static final String TAG = "EmailFragment";
    private static final String FRAGMENT_TITLE = "Correo electrónico";

    private TextView nextButtonTextView, fragmentTitleTextView, questionTitleTextView;
    private TextView pageTextView, changeEmailTextView;
    private EditText answerEditText, confirmEditText;
    private ConstraintLayout inputCorreoConstraintLayout;
    private ArrayList<String> coupons = new ArrayList<>();
    private ArrayList<QuestionsModel> questions = new ArrayList<>();
    /**
     * 0 while the first address is asked, 1 once the confirmation row is in use; changeQuestion
     * keeps it within 0..1.
     */
    private int questionsIndex = 0;
    private ImageButton backButton;
    private int dummyIndex = 0;
    private SharedPreferences sharedPreferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // complex_question_layout supplies the confirmation field and the second input row used
        // below.
        View v = inflater.inflate(R.layout.complex_question_layout, container, false);
        // Cleared and refilled on each onCreateView, so the list holds exactly two entries before
        // init calls changeText.
        initQuestionsArrayList();
        init(v);
        return v;
    }

    private void init(View v) {
        sharedPreferences = getActivity().getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        Log.d(TAG, "DummyIndex 1: " + sharedPreferences.getInt("dummyIndex", 0));
        // Persisted in the "com.solravo" preferences across launches, defaulting to 0.
        dummyIndex = sharedPreferences.getInt("dummyIndex", 0);
        //hardcoded coupons

        coupons.add("NUTRI101");
        coupons.add("NUTRI102");
        coupons.add("NUTRI103");
        coupons.add("NUTRI104");
        coupons.add("NUTRI105");
        coupons.add("NUTRI106");
        coupons.add("NUTRI107");

        backButton = v.findViewById(R.id.backButton);
        backButton.setOnClickListener(view -> ((QRFragmentsActivity) getActivity()).setViewPager(3));

        fragmentTitleTextView = v.findViewById(R.id.fragmentTitleTextView);
        questionTitleTextView = v.findViewById(R.id.questionTextView);
        fragmentTitleTextView.setText(FRAGMENT_TITLE);
        answerEditText = v.findViewById(R.id.answerEditText);
        // Read once and used for both prefill checks; a missing key yields the "" default, so
        // prefilling happens whenever no "uniqueid" is stored.
        String linkResponse = getActivity().getSharedPreferences("DynamicLink", Context.MODE_PRIVATE).getString("uniqueid", "");
        if (Objects.equals(linkResponse, "")) {
            answerEditText.setText(QRActivity.infoModel.getUserEmail());
        }
        confirmEditText = v.findViewById(R.id.confirmEditText);
        if (Objects.equals(linkResponse, "")) {
            confirmEditText.setText(String.valueOf(QRActivity.infoModel.getUserEmail()));
        }
        changeText(questionTitleTextView, answerEditText, confirmEditText, questions, questionsIndex);
        inputCorreoConstraintLayout = v.findViewById(R.id.inputcorreo_two_constraint_layout);
        // The confirmation row starts hidden and is shown at once only when the first field
        // already has text, as after a prefill. Otherwise changeQuestion shows it after the first
        // successful tap.
        inputCorreoConstraintLayout.setVisibility(View.GONE);
        if (!answerEditText.getText().toString().equals("")) {
            inputCorreoConstraintLayout.setVisibility(View.VISIBLE);
        }
        nextButtonTextView = v.findViewById(R.id.nextButton);
        nextButtonTextView.setOnClickListener(v1 -> changeQuestion(getContext(), questionTitleTextView, answerEditText, confirmEditText, inputCorreoConstraintLayout, questions));
        changeEmailTextView = v.findViewById(R.id.changeEmailButton);
        changeEmailTextView.setOnClickListener(v1 -> {
        });
        // The change-email control stays hidden on this page.
        changeEmailTextView.setVisibility(View.GONE);
        pageTextView = v.findViewById(R.id.pageTextView);
        pageTextView.setText("Paso 5/6");
    }


    private void initQuestionsArrayList() {
        questions.clear();
        questions.add(new QuestionsModel("¿Cuál es tu correo?", "Correo electrónico", ""));
        questions.add(new QuestionsModel("¿Cuál es tu correo?", "Confirma correo electrónico", ""));
    }

    /**
     * @param context        Actual context
     * @param questionText   TextView for the current question
     * @param answerEditText EditText for the first edittext
     * @param questions      Complete questions arraylist
     */
    public void changeQuestion(Context context, TextView questionText, EditText answerEditText, EditText confirmEditText, ConstraintLayout inputcorreoConstraintLayout, ArrayList<QuestionsModel> questions) {

        if (questionsIndex == 0 && answerEditText.getText().toString().equals("")) {
            Notifications.showToast(context, "Debes ingresar tu correo");
            return;
        } else if (questionsIndex == 0 && !answerEditText.getText().toString().equals("")) {
            String email = answerEditText.getText().toString();
            if (!email.contains("@") || !email.contains(".")) {
                Notifications.showToast(context, "Debes ingresar un correo  valido");
                return;
            } else {
                questions.get(questionsIndex).setAnswer(answerEditText.getText().toString());
            }
        }
        // Step 1 applies the same checks to the confirmation field alone. The first field is not
        // read again until the trimmed comparison below.
        if (questionsIndex == 1 && confirmEditText.getText().toString().equals("")) {
            Notifications.showToast(context, "Debes confirmar tu correo electrónico");
            return;
        } else if (questionsIndex == 1 && !confirmEditText.getText().toString().equals("")) {

            String email = confirmEditText.getText().toString();
            if (!email.contains("@") || !email.contains(".")) {
                Notifications.showToast(context, "Debes ingresar un correo  valido");
                return;
            } else {
                questions.get(questionsIndex).setAnswer(confirmEditText.getText().toString());
            }
        }
        if (questionsIndex < questions.size()) {

            if (questionsIndex == questions.size() - 1) {
                inputcorreoConstraintLayout.setVisibility(View.VISIBLE);

                if (answerEditText.getText().toString().trim().equals(confirmEditText.getText().toString().trim()))
                {
                    saveAnswers();
                } else {
                    Notifications.showToast(context, "Los correos no coinciden");
                }

                return;
            }
            // On step 0 the index is pre-incremented to 1 before changeText, so the title is
            // redrawn and the confirmation hint is set. Trace with a prefilled address: the row is
            // already visible, the first tap only validates and moves to index 1, and a second tap
            // compares and saves.
            changeText(questionText, answerEditText, confirmEditText, questions, ++questionsIndex);
            // never move past the confirmation question
            if (questionsIndex == 2) {
                questionsIndex--;
            }
            // Shows the confirmation row on arrival at step 1 for the case where init left it
            // hidden.
            if (questionsIndex == 1) {
                inputcorreoConstraintLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Does nothing for an index past the two entries. Index 0 puts the hint on the first field;
     * any other index puts it on the confirmation field.
     */
    public static void changeText(TextView questionTextView, EditText answerEditText, EditText confirmEditText, ArrayList<QuestionsModel> questions, int questionsIndex) {
        if (questionsIndex >= questions.size())
            return;

        Log.d(TAG, "QUESTION_INDEX: " + questionsIndex);

        questionTextView.setText(Html.fromHtml("<b>" + questions.get(questionsIndex).getQuestionTitle() + "</b>"));
        if (questionsIndex == 0)
            answerEditText.setHint(questions.get(questionsIndex).getQuestionHint());
        else
            confirmEditText.setHint(questions.get(questionsIndex).getQuestionHint());


    }

    /**
     * Stores the trimmed confirmation text in the shared infoModel; at this point it equals the
     * trimmed first field. Then shows page 5.
     */
    private void saveAnswers() {
        QRActivity.infoModel.setUserEmail(confirmEditText.getText().toString().trim());
        ((QRFragmentsActivity) getActivity()).setViewPager(5);
    }

    /**
     * Every space is removed first, so "NUTRI 101" becomes "NUTRI101". One fixed literal value
     * also switches Utils.ENVIROMENT to PRE_PRODUCTION and reloads the URLs, and processing then
     * continues with that same value.
     */
    public void redeem(String couponValueString) {

        String couponValue = couponValueString.replace(" ", "");

        if (couponValue.equals("developer@google.com")) {
            Utils.ENVIROMENT = Utils.Enviroments.PRE_PRODUCTION;
            Utils.reloadURLs();
        }

        // Airplane mode is checked before everything else: it opens ConnectionWarningActivity with
        // isAirplaneModeOn set and stops.
        if (Utils.isAirplaneModeOn(getContext())) {
            Intent goToConnectionWarning = new Intent(getContext(), ConnectionWarningActivity.class);
            goToConnectionWarning.putExtra("isAirplaneModeOn", true);
            startActivity(goToConnectionWarning);
            return;
        }

        // Without Wi-Fi, Publfon3Utils is asked to check cellular data. The mobileDataEnabled flag
        // read below is a static field on Publfon3Utils.
        if (!Utils.isWifiConnected(getContext())) {
            Publfon3Utils.checkIfCellularDataIsEnabled(getContext());
        }
        // On Wi-Fi in the PRODUCTION environment, the coupon is not processed: the warning screen
        // opens with isCellularDataEnabled and the method returns. In PRE_PRODUCTION, Wi-Fi falls
        // through to the mobile-data check.
        if (Utils.isWifiConnected(getContext())) {
            if (Utils.ENVIROMENT == Utils.Enviroments.PRODUCTION) {
                Intent goToConnectionWarning = new Intent(getContext(), ConnectionWarningActivity.class);
                goToConnectionWarning.putExtra("isCellularDataEnabled", true);
                startActivity(goToConnectionWarning);
                return;
            }
        }
        // Redemption proceeds only when mobileDataEnabled is true and Utils.couponFieldCheck
        // accepts the code. With permissions granted, the validation activity starts with the code
        // and the phone number as text; otherwise Publfon3Utils.showAlertDialog is called with the
        // code.
        if (Publfon3Utils.mobileDataEnabled) {
            if (Utils.couponFieldCheck(getContext(), couponValue)) {
                if (Publfon3Utils.hasPermissions(getContext())) {
                    Intent intent = Publfon3Utils.goToExtendedValidationActivity(couponValue, getContext(), String.valueOf(QRActivity.infoModel.getPhoneNumber()));
                    startActivity(intent);
                } else {
                    Publfon3Utils.showAlertDialog(getContext(),couponValue);
                }
            }

        }
    }

    /**
     * Builds a dialog that back or an outside touch cannot close. Continuar shows page 5 without
     * storing anything, and Corregir has a null listener, so it only dismisses the dialog.
     */
    public void showDialog(Context context, String dialogTitle, String dialogMessage) {
        new AlertDialog.Builder(context)
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setCancelable(false)
                .setPositiveButton("Continuar", (dialog, which) -> {
                    ((QRFragmentsActivity) getActivity()).setViewPager(5);
                })
                .setNegativeButton("Corregir", null
                )
                .show();
    }
}
