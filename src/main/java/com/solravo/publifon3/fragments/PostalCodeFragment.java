/*
 * Collects a five-digit postal code as one step of a paged question flow hosted by
 * QRFragmentsActivity, and stores it on the static QRActivity.infoModel. onCreateView first fills
 * a one-entry questions list and then wires the views, so changeText can take the prompt and hint
 * from that list. The next button runs changeQuestion, which checks the field, saves the answer
 * and moves the pager to index 3. The back button moves the pager to index 1, and the page label
 * reads step 3 of 6.
 */
package com.solravo.publifon3.fragments;

import android.content.Context;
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
import androidx.fragment.app.Fragment;

import com.solravo.publifon3.QRActivity;
import com.solravo.publifon3.QRFragmentsActivity;
import com.solravo.publifon3.models.QuestionsModel;
import com.solravo.publifon3.utils.Notifications;

import io.cordova.publifon.R;

import java.util.ArrayList;
import java.util.Objects;

public class PostalCodeFragment extends Fragment {

    private static final String TAG = "PostalCodeFragment";
    private static final String FRAGMENT_TITLE = "Código Postal";

    /**
     * Prompts read by changeText. Each onCreateView call appends an entry, so a recreated view
     * leaves repeats in the list, but index 0 is the postal code question in every case.
     */
    private ArrayList<QuestionsModel> questions = new ArrayList<>();
    private int questionsIndex = 0;

    // UI objects
    private TextView fragmentTitleTextView;
    private ImageButton backButton;
    private TextView questionTitleTextView;
    private EditText answerEditText;
    private TextView nextButtonTextView;
    private TextView changeEmailTextView;
    private TextView pageTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.simple_question_layout, container, false);

        Log.d(TAG, "OnCreateView");

        // The list has to be filled before init, because init calls changeText, and changeText
        // returns without setting any text when the index is past the end of the list.
        initQuestionsArrayList();
        init(view);

        return view;
    }

    private void init(View view) {
        backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> {

            // The cast ties this fragment to QRFragmentsActivity as its host; a press moves the
            // pager back to index 1.
            QRFragmentsActivity activity = (QRFragmentsActivity) getActivity();
            activity.setViewPager(1);

        });

        fragmentTitleTextView = view.findViewById(R.id.fragmentTitleTextView);
        fragmentTitleTextView.setText(FRAGMENT_TITLE);

        questionTitleTextView = view.findViewById(R.id.questionTextView);
        answerEditText = view.findViewById(R.id.answerEditText);
        // The number input type brings up a numeric keyboard; the length is checked later, in
        // changeQuestion.
        answerEditText.setInputType(InputType.TYPE_CLASS_NUMBER);



        // Reads "uniqueid" from the private "DynamicLink" preferences. The empty-string default
        // makes a missing key count the same as an empty value.
        SharedPreferences moboPreferences = getActivity().getSharedPreferences("DynamicLink", Context.MODE_PRIVATE);
        String uniqueid = moboPreferences.getString("uniqueid", "");

        // Prefill the saved postal code only when there is no dynamic link id
        if(Objects.equals(uniqueid, ""))
            answerEditText.setText(QRActivity.infoModel.getPostalCode());


        // Shows the bold prompt and the hint for index 0.
        changeText(questionTitleTextView, answerEditText, questions, questionsIndex);

        nextButtonTextView = view.findViewById(R.id.nextButton);
        nextButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fragment's own views and list, so changeQuestion works on the same
                // state the screen shows.
                changeQuestion(getContext(), questionTitleTextView, answerEditText, questions);
            }
        });

        changeEmailTextView = view.findViewById(R.id.changeEmailButton);
        changeEmailTextView.setOnClickListener(v -> {

        });

        pageTextView = view.findViewById(R.id.pageTextView);
        pageTextView.setText("Paso 3/6");

    }

    /**
     * Steps run in order. An empty field at index 0 gets a prompt toast and stops. Otherwise the
     * raw text is stored as the question's answer before the length check, so "1234" is still
     * recorded there while a toast asks for a valid code and the pager stays put. Only text of
     * exactly 5 characters passes: for example, "06700" is written to infoModel and the pager
     * moves to index 3.
     */
    public void changeQuestion(Context context, TextView questionTextView, EditText answerEditText, ArrayList<QuestionsModel> questions) {

        String answer = answerEditText.getText().toString();

        if(answer.equals("") && questionsIndex == 0) {
            Notifications.showToast(context, "Debes ingresar tu código postal");
            return;
        }

        // This check guards questions.get; with the one-question list only index 0 passes it.
        if(questionsIndex < questions.size()) {
            questions.get(questionsIndex).setAnswer(answerEditText.getText().toString());

            if(answerEditText.getText().toString().length() != 5) {
                Notifications.showToast(context, "Ingresa un código postal valido");
                return;
            }

            String postalCode = answerEditText.getText().toString().trim();

            // Writes to the same static model that init reads to prefill the field, so the value
            // comes back if this screen is shown again without a dynamic link id.
            QRActivity.infoModel.setPostalCode(postalCode);

            QRFragmentsActivity activity = (QRFragmentsActivity) getActivity();
            activity.setViewPager(3);

            // The index is unchanged, so this redraws the same prompt and hint.
            changeText(questionTextView, answerEditText, questions, questionsIndex);
        }

    }

    /**
     * Confirms the trimmed postal code, which is used as the dialog message, and the dialog cannot
     * be dismissed without a button. "Continuar" stores the code and moves the pager to index 3,
     * as changeQuestion does. "Corregir" resets questionsIndex to 0 and redraws the prompt.
     */
    public void showDialog(Context context, ArrayList<QuestionsModel> questions, String title, String msg) {

        final String postalCode = answerEditText.getText().toString().trim();

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(postalCode)
                .setCancelable(false)
                .setPositiveButton("Continuar", (dialog, id) -> {

                    QRActivity.infoModel.setPostalCode(postalCode);

                    QRFragmentsActivity activity = (QRFragmentsActivity) getActivity();
                    activity.setViewPager(3);

                })
                .setNegativeButton("Corregir",(dialog,id) -> {


                    questionsIndex = 0;
                    changeText(questionTitleTextView, answerEditText, questions, questionsIndex);

                })

                .show();
    }

    /**
     * Adds the single question with its title, its hint and an empty third value.
     */
    private void initQuestionsArrayList() {

        questions.add(new QuestionsModel("¿Cuál es tu código postal?", "Ingresa tu código postal", ""));

    }

    /**
     * Static, so it uses no fragment state: the views, the list and the index all come in as
     * arguments. An index past the end returns with nothing changed. The title is wrapped in <b>
     * tags and parsed by Html.fromHtml so it shows in bold, and any markup inside the title is
     * parsed as well.
     */
    public static void changeText(TextView questionTitleTextView, EditText answerEditText, ArrayList<QuestionsModel> questions, int questionsIndex) {

        if(questionsIndex >= questions.size())
            return;

        String questionTextViewString = "<b>" + questions.get(questionsIndex).getQuestionTitle() + "</b>";

        questionTitleTextView.setText(Html.fromHtml(questionTextViewString));
        answerEditText.setHint(questions.get(questionsIndex).getQuestionHint());

    }
}
