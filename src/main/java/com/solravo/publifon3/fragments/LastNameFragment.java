/*
 * Collects the user's last names as the second step of the paged form. init wires the back button
 * to pager page 0 and routes the next button to changeQuestion; when the DynamicLink preferences
 * hold no "uniqueid", it also prefills the field from QRActivity.infoModel. changeQuestion rejects
 * an empty field, collapses runs of whitespace into single spaces, stores the result in the shared
 * infoModel and shows page 2. showDialog builds the same normalized text for a confirmation that
 * shows first and last names together, and its Continuar button shows page 3.
 */
package com.solravo.publifon3.fragments;

import android.content.Context;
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
import androidx.fragment.app.Fragment;

import com.solravo.publifon3.QRActivity;
import com.solravo.publifon3.QRFragmentsActivity;
import com.solravo.publifon3.models.QuestionsModel;
import com.solravo.publifon3.utils.Notifications;

import io.cordova.publifon.R;

import java.util.ArrayList;
import java.util.Objects;

public class LastNameFragment extends Fragment {

    private static final String TAG = "LastNameFragment";
    private static final String FRAGMENT_TITLE = "Apellidos";

    private TextView nextButtonTextView, fragmentTitleTextView, questionTitleTextView;
    private EditText answerEditText;
    /**
     * One question, added in onCreateView; questionsIndex is only ever set to 0 in this class.
     */
    private ArrayList<QuestionsModel> questions = new ArrayList<>();
    private int questionsIndex = 0;
    private ImageButton backButton;
    private TextView pageTextView, changeEmailTextView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.simple_question_layout, container, false);
        Log.d(TAG, "OnCreateView");
        // Filled before init so that the first changeText call finds a question to draw.
        initQuestionsArrayList();
        init(v);
        return v;
    }

    private void init(View v) {
        backButton = v.findViewById(R.id.backButton);
        backButton.setOnClickListener(view -> ((QRFragmentsActivity) getActivity()).setViewPager(0));

        fragmentTitleTextView = v.findViewById(R.id.fragmentTitleTextView);
        fragmentTitleTextView.setText(FRAGMENT_TITLE);

        questionTitleTextView = v.findViewById(R.id.questionTextView);
        answerEditText = v.findViewById(R.id.answerEditText);
        // Prefill only when no "uniqueid" is stored, since a missing key counts as empty through
        // the "" default.
        if (Objects.equals(getActivity().getSharedPreferences("DynamicLink", Context.MODE_PRIVATE).getString("uniqueid", ""), "")) {
            answerEditText.setText(QRActivity.infoModel.getUserLastNames());
        }
        changeText(questionTitleTextView, answerEditText, questions, questionsIndex);

        nextButtonTextView = v.findViewById(R.id.nextButton);
        nextButtonTextView.setOnClickListener(v1 -> changeQuestion(getContext(), questionTitleTextView, answerEditText, questions));

        changeEmailTextView = v.findViewById(R.id.changeEmailButton);
        changeEmailTextView.setOnClickListener(v1 -> {

        });
        pageTextView = v.findViewById(R.id.pageTextView);
        pageTextView.setText("Paso 2/6");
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

        // Only the exact empty string is refused here; text made only of whitespace passes this
        // check.
        if (answerEditText.getText().toString().equals("") && questionsIndex == 0) {
            Notifications.showToast(context, "Debes ingresar tus apellidos");
            return;
        }

        if (questionsIndex < questions.size()) {
            //set the question as answered
            questions.get(questionsIndex).setAnswer(answerEditText.getText().toString());

            // collapse repeated whitespace between words
            String[] words = answerEditText.getText().toString().split("\\s+");
            // Worked trace: "  Pérez   Gómez " splits into "", "Pérez" and "Gómez". The loop
            // builds " Pérez Gómez ", and trim gives "Pérez Gómez". Whitespace-only input splits
            // into no words and is stored as an empty string.
            String res="";
            for(String word: words) {
                res += word + " ";
            }
            res =  res.trim();
            QRActivity.infoModel.setUserLastNames(res);

            ((QRFragmentsActivity) getActivity()).setViewPager(2);
            // Redraws the same title and hint after the page change.
            changeText(questionText, answerEditText, questions, questionsIndex);
        }
    }

    /**
     * Repeats the whitespace normalization from changeQuestion on the current field text, then
     * shows the stored first names joined to it with a space. The dialog cannot be closed with
     * back or an outside touch. Continuar stores the last names and shows page 3; Corregir resets
     * the index to 0 and redraws the question.
     */
    public void showDialog(Context context, ArrayList<QuestionsModel> questions, String dialogTitle, String dialogMessage) {
        String[] words = answerEditText.getText().toString().split("\\s+");
        String res="";
        for(String word: words) {
            res += word + " ";
        }
        res =  res.trim();
        String apellidos = res;
        new AlertDialog.Builder(context)
                .setTitle(dialogTitle)
                .setMessage(QRActivity.infoModel.getUserNames() + " " + apellidos)
                .setCancelable(false)
                .setPositiveButton("Continuar", (dialog, which) -> {
                    QRActivity.infoModel.setUserLastNames(apellidos);
                    ((QRFragmentsActivity) getActivity()).setViewPager(3);
                })
                .setNegativeButton("Corregir", (dialog, which) -> {
                    questionsIndex = 0;
                    changeText(questionTitleTextView, answerEditText, questions, questionsIndex);
                })
                .show();
    }

    private void initQuestionsArrayList() {
        // Appends without clearing the list, so each onCreateView adds one more copy of the same
        // question.
        questions.add(new QuestionsModel("¿Cuál es tu apellido?", "Ingresa tus apellidos", ""));
    }


    /**
     * Ignores an index past the end. Otherwise it shows the title in bold through Html.fromHtml
     * and sets the field hint.
     */
    public static void changeText(TextView questionTextView, EditText answerEditText, ArrayList<QuestionsModel> questions, int questionsIndex) {
        if (questionsIndex >= questions.size())
            return;
        questionTextView.setText(Html.fromHtml("<b>" + questions.get(questionsIndex).getQuestionTitle() + "</b>"));
        answerEditText.setHint(questions.get(questionsIndex).getQuestionHint());


    }


}
