/*
 * Collects the user's age as a single numeric answer in a paged form run by QRFragmentsActivity.
 * onCreateView fills the one-question list, then init wires the views. When the DynamicLink
 * preferences hold no "uniqueid", init prefills the field from the shared QRActivity.infoModel,
 * and it sends the next button to changeQuestion. changeQuestion rejects empty or out-of-range
 * text with a toast; otherwise it writes the age into QRActivity.infoModel and asks the activity
 * to show pager page 4, while the back button shows page 2. showDialog offers the same
 * store-and-advance step behind a confirmation.
 */
package com.solravo.publifon3.fragments;

import android.content.Context;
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
import androidx.fragment.app.Fragment;

import com.solravo.publifon3.QRActivity;
import com.solravo.publifon3.QRFragmentsActivity;
import com.solravo.publifon3.models.QuestionsModel;
import com.solravo.publifon3.utils.Notifications;

import io.cordova.publifon.R;

import java.util.ArrayList;
import java.util.Objects;

public class AgeFragment extends Fragment {

    private static final String TAG = "AgeFragment";
    private static final String FRAGMENT_TITLE = "Edad";

    private TextView nextButtonTextView, fragmentTitleTextView, questionTitleTextView;
    private TextView pageTextView, changeEmailTextView;
    private EditText answerEditText;
    /**
     * Holds one question, added by initQuestionsArrayList. questionsIndex is only ever set to 0 in
     * this class, so entry 0 is the only one rendered or answered.
     */
    private ArrayList<QuestionsModel> questions = new ArrayList<>();
    private int questionsIndex = 0;
    private ImageButton backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.simple_question_layout, container, false);
        Log.d(TAG, "OnCreateView");
        // The list must be filled before init, because init calls changeText, which draws nothing
        // when the index is past the end of the list.
        initQuestionsArrayList();
        init(v);
        return v;
    }

    private void init(View v) {
        backButton = v.findViewById(R.id.backButton);
        backButton.setOnClickListener(view -> ((QRFragmentsActivity) getActivity()).setViewPager(2));

        fragmentTitleTextView = v.findViewById(R.id.fragmentTitleTextView);
        fragmentTitleTextView.setText(FRAGMENT_TITLE);

        questionTitleTextView = v.findViewById(R.id.questionTextView);
        answerEditText = v.findViewById(R.id.answerEditText);
        // Shows a numeric keyboard only; changeQuestion still parses and range-checks the text
        // itself.
        answerEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Prefill happens only when no "uniqueid" is stored, since a missing key yields the ""
        // default. The value from getAge goes through String.valueOf and is shown as that text.
        if (Objects.equals(getActivity().getSharedPreferences("DynamicLink", Context.MODE_PRIVATE).getString("uniqueid", ""), "")) {
            answerEditText.setText(String.valueOf(QRActivity.infoModel.getAge()));
        }
        changeText(questionTitleTextView, answerEditText, questions, questionsIndex);

        nextButtonTextView = v.findViewById(R.id.nextButton);
        nextButtonTextView.setOnClickListener(v1 -> changeQuestion(getContext(), questionTitleTextView, answerEditText, questions));
        
        changeEmailTextView = v.findViewById(R.id.changeEmailButton);
        changeEmailTextView.setOnClickListener(v1 -> {

        });
        pageTextView = v.findViewById(R.id.pageTextView);
        pageTextView.setText("Paso 4/6");
    }

    /**
     * This method handles all questions related to personal data
     *
     * @param context        Actual context
     * @param questionText   TextView for the current question
     * @param answerEditText EditText for the current answer
     * @param questions      Complete questions arraylist
     */
    public void changeQuestion(Context context, TextView questionText, EditText answerEditText, ArrayList<QuestionsModel> questions) {

        // Because the index stays 0 here, this empty-field check runs on every tap and leaves
        // infoModel and the page unchanged.
        if (answerEditText.getText().toString().equals("") && questionsIndex == 0) {
            Notifications.showToast(context, "Debes ingresar tu edad");
            return;
        }

        // After onCreateView the list is non-empty and the index is 0, so every non-empty answer
        // enters this branch.
        if (questionsIndex < questions.size()) {
            //set the question as answered
            questions.get(questionsIndex).setAnswer(answerEditText.getText().toString());

            int edadIngresada;
            try {
                // Integer.valueOf accepts only an optional sign followed by digits within int
                // range; anything else throws and is handled below.
                edadIngresada = Integer.valueOf(answerEditText.getText().toString());
            } catch (NumberFormatException e) {
                // Not an int, such as ten or more digits: no valid age either.
                edadIngresada = Integer.MAX_VALUE;
            }

            // Worked example: "35" passes and is stored. "150" gives 150 > 99 and shows the toast.
            // "99999999999" overflows int, becomes Integer.MAX_VALUE and is rejected the same way.
            if(edadIngresada >99){
                Notifications.showToast(context, "Ingresa una edad valida");
                return;
            }

            // The same text parsed without error above, so this second parse cannot throw and
            // yields the same number.
            String edad = answerEditText.getText().toString().trim();
            int edadint = Integer.parseInt(edad);
            if(edadint <= 99){
                QRActivity.infoModel.setAge(edad);
            }

            Log.d(TAG, "AGE: " + QRActivity.infoModel.getAge());

            ((QRFragmentsActivity) getActivity()).setViewPager(4);

            // Redraws the same title and hint after the page change.
            changeText(questionText, answerEditText, questions, questionsIndex);
        }
    }


    /**
     * Reads the trimmed age from the answerEditText field and shows it followed by " años". The
     * dialog cannot be closed with back or an outside touch. Continuar stores that text and shows
     * page 4; Corregir resets the index to 0 and redraws the question.
     */
    public void showDialog(Context context, ArrayList<QuestionsModel> questions,String dialogTitle, String dialogMessage) {
        String edad = answerEditText.getText().toString().trim();

        new AlertDialog.Builder(context)
                .setTitle(dialogTitle)
                .setMessage(edad + " años")
                .setCancelable(false)
                .setPositiveButton("Continuar", (dialog, which) -> {
                    QRActivity.infoModel.setAge(edad);
                    ((QRFragmentsActivity) getActivity()).setViewPager(4);
                })
                .setNegativeButton("Corregir", (dialog, which) -> {
                    questionsIndex = 0;
                    changeText(questionTitleTextView, answerEditText, questions, questionsIndex);
                })
                .show();
    }

    /**
     * Runs on each onCreateView without clearing the list, so each call appends one more copy of
     * the question.
     */
    private void initQuestionsArrayList() {
        questions.add(new QuestionsModel("¿Cuál es tu edad?", "Ingresa tu edad", ""));
    }


    /**
     * An index past the end is ignored. Otherwise the title is wrapped in <b> and parsed with
     * Html.fromHtml so it shows in bold, and the hint goes on the answer field.
     */
    public static void changeText(TextView questionTextView, EditText answerEditText, ArrayList<QuestionsModel> questions, int questionsIndex) {
        if (questionsIndex >= questions.size())
            return;
        questionTextView.setText(Html.fromHtml("<b>" + questions.get(questionsIndex).getQuestionTitle() + "</b>"));
        answerEditText.setHint(questions.get(questionsIndex).getQuestionHint());
    }


}
