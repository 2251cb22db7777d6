/*
 * Builds the FAQ screen from the coupon type stored in shared preferences. Voice question and
 * answer pairs are added first and data pairs second, and COMBO gets both in that order. Each
 * question maps to a one-element answer list, which FaqsAdapter shows as an expandable group. The
 * campaign's text colour and its card, title and button styling are used for every type except
 * plain VOZ. The accept button only closes the screen.
 */
package com.solravo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.solravo.ExtendedValidationActivity.CouponType;

import io.cordova.publifon.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.FaqsAdapter;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;

/**
 * Frequently asked questions for the stored coupon: the voice ones for voice coupons, the data
 * ones for data coupons, both for COMBO. Styling comes from the campaign unless the type is VOZ.
 */
public class FaqsActivity extends AppCompatActivity {

    /**
     * Parallel arrays: VOZ_ANSWERS[i] answers VOZ_QUESTIONS[i]. addQuestions walks both by the
     * questions' index, so they must keep the same length and order.
     */
    private static final String[] VOZ_QUESTIONS = {Utils.QUESTION_V_1, Utils.QUESTION_V_2,
            Utils.QUESTION_V_3, Utils.QUESTION_V_4, Utils.QUESTION_V_5, Utils.QUESTION_V_6,
            Utils.QUESTION_V_7, Utils.QUESTION_V_8, Utils.QUESTION_V_9, Utils.QUESTION_V_10,
            Utils.QUESTION_V_11};
    private static final String[] VOZ_ANSWERS = {Utils.ANSWER_V_1, Utils.ANSWER_V_2,
            Utils.ANSWER_V_3, Utils.ANSWER_V_4, Utils.ANSWER_V_5, Utils.ANSWER_V_6,
            Utils.ANSWER_V_7, Utils.ANSWER_V_8, Utils.ANSWER_V_9, Utils.ANSWER_V_10,
            Utils.ANSWER_V_11};
    /**
     * Same pairing rule as the voice arrays, with nine data pairs against eleven voice pairs.
     */
    private static final String[] DATOS_QUESTIONS = {Utils.QUESTION_W_1, Utils.QUESTION_W_2,
            Utils.QUESTION_W_3, Utils.QUESTION_W_4, Utils.QUESTION_W_5, Utils.QUESTION_W_6,
            Utils.QUESTION_W_7, Utils.QUESTION_W_8, Utils.QUESTION_W_9};
    private static final String[] DATOS_ANSWERS = {Utils.ANSWER_W_1, Utils.ANSWER_W_2,
            Utils.ANSWER_W_3, Utils.ANSWER_W_4, Utils.ANSWER_W_5, Utils.ANSWER_W_6,
            Utils.ANSWER_W_7, Utils.ANSWER_W_8, Utils.ANSWER_W_9};

    /**
     * Group order for the adapter. Voice questions come before data questions because of the order
     * of the two addQuestions calls in onCreate.
     */
    private ArrayList<String> questionsList = new ArrayList<>();
    /**
     * Keyed by question text, so two identical questions would share one entry and the later
     * answer would replace the earlier one.
     */
    private HashMap<String, ArrayList<String>> answersList = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqs);

        SharedPreferences sharedPreferences = getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        RedeemedCouponModel couponObject = Utils.getCouponObject(sharedPreferences.getString("jsonResponse", ""));
        // Same precondition as AboutActivity: "couponType" must hold a valid ordinal.
        CouponType couponType = CouponType.values()[sharedPreferences.getInt("couponType", -1)];

        // SELECCION_VOZ and SELECCION_DATOS each get one set and COMBO matches both checks. Any
        // other type matches neither and gets an empty list.
        if (couponType == CouponType.VOZ || couponType == CouponType.SELECCION_VOZ || couponType == CouponType.COMBO) {
            addQuestions(VOZ_QUESTIONS, VOZ_ANSWERS);
        }
        if (couponType == CouponType.DATOS || couponType == CouponType.SELECCION_DATOS || couponType == CouponType.COMBO) {
            addQuestions(DATOS_QUESTIONS, DATOS_ANSWERS);
        }

        CardView cardView = findViewById(R.id.card);
        TextView titleTextView = findViewById(R.id.title);
        ExpandableListView faqsListView = findViewById(R.id.faqsExpandableListView);
        Button acceptButton = findViewById(R.id.accept_button);

        // Plain VOZ stores no campaign, so it keeps the layout's colours.
        int textColor = getResources().getColor(R.color.black);
        // The campaign colour replaces black here and is also passed to the adapter below, so the
        // questions and answers follow the campaign as well.
        if (couponType != CouponType.VOZ) {
            textColor = Color.parseColor(couponObject.getCampaign().getTextColor());
            SharedStyles sharedStyles = new SharedStyles(this, couponObject);
            sharedStyles.commonCard(cardView);
            sharedStyles.commonText(titleTextView);
            sharedStyles.commonButton(acceptButton);
        }

        // The adapter receives the two collections filled above, not copies, together with the
        // colour chosen above.
        faqsListView.setAdapter(new FaqsAdapter(questionsList, answersList, this, textColor));

        acceptButton.setOnClickListener(view -> finish());
    }

    /**
     * Appends each question and maps it to a fresh single-element list holding answers[i]. answers
     * must be at least as long as questions, or the loop throws ArrayIndexOutOfBoundsException.
     */
    private void addQuestions(String[] questions, String[] answers) {
        for (int i = 0; i < questions.length; i++) {
            questionsList.add(questions[i]);
            answersList.put(questions[i], new ArrayList<>(Collections.singletonList(answers[i])));
        }
    }
}
