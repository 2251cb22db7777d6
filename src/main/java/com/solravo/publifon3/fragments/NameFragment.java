/*
 * Collects the user's given name as the first page of the pager and gates progress on location and
 * contacts permissions. onCreateView asks for any permissions still missing, builds the
 * one-question list and lets init wire the views. The next button checks permissions again, starts
 * the GPS service and registers a receiver for location broadcasts before changeQuestion checks
 * the text and moves the pager to page 1. The name and the latitude and longitude that arrive
 * later all go into the static infoModel shared with the other steps, and onDestroy unregisters
 * the receiver.
 */
package com.solravo.publifon3.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.solravo.publifon3.QRFragmentsActivity;
import com.solravo.publifon3.models.QuestionsModel;
import com.solravo.publifon3.utils.Notifications;

import io.cordova.publifon.R;

import java.util.ArrayList;
import java.util.Objects;

import solravo.Utils.Utils;
import solravo.service.GPS_Service;

import static com.solravo.publifon3.QRActivity.infoModel;

/**
 * Este fragmento permite obtener el nombre del usuario
 *
 */
public class NameFragment extends Fragment {

    private static final String FRAGMENT_TITLE = "Nombres";
    private static final String TAG = "NameFragment";

    //Views
    private TextView nextButtonTextView;
    private TextView questionTitleTextView;

    private ImageButton backButton;
    private EditText answerEditText;
    private TextView pageTextView;
    private TextView changeEmailTextView;



    //Views for composite views
    private TextView fragmentTitleTextView;

    //Store questions
    private ArrayList<QuestionsModel> questions  = new ArrayList<>();

    //Utilities
    private int questionsIndex = 0;


    //Location
    BroadcastReceiver broadcastReceiver = null;

    //Permissions
    private final String [] permissions_needed = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.simple_question_layout,container,false);
        Log.d(TAG, "OnCreateView");
        // The request is only launched here; the next button checks the grants again before it
        // lets the user continue, using the same request code 111.
        if(!hasPermissions()){
            askForPermissions(111);
        }
        //Create the model of questions
        initQuestionsArrayList();
        // The question list must be filled before init, because init calls changeText at index 0
        // and changeText returns without touching the views when the list is empty.
        init(rootView);
        return rootView;
    }


    private void init(View view){
        backButton = view.findViewById(R.id.backButton);
        // Back closes the whole host activity rather than paging back, since this is the first
        // page.
        backButton.setOnClickListener(v ->{
            getActivity().finish();
        });
        fragmentTitleTextView = view.findViewById(R.id.fragmentTitleTextView);
        fragmentTitleTextView.setText(FRAGMENT_TITLE);

        questionTitleTextView = view.findViewById(R.id.questionTextView);
        answerEditText = view.findViewById(R.id.answerEditText);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("DynamicLink",Context.MODE_PRIVATE);
        String uniqueID = sharedPreferences.getString("uniqueid","");

        // When the DynamicLink preferences hold no uniqueid (the default empty string), the field
        // is prefilled from the names already stored in infoModel, so a user who returns to this
        // page sees the earlier entry.
        if (Objects.equals(uniqueID, "")){
            answerEditText.setText(infoModel.getUserNames());
        }

        changeText(questionTitleTextView,answerEditText,questions,questionsIndex);

        nextButtonTextView = view.findViewById(R.id.nextButton);
        nextButtonTextView.setOnClickListener(v ->{

                // Checked on each tap because the user may have denied the request made at
                // creation; until all four permissions are granted the step does not advance and
                // the request is shown again.
                if (!hasPermissions()){
                    Toast.makeText(getActivity(),"Para continuar es necesario dar permisos GPS",Toast.LENGTH_LONG).show();
                    askForPermissions(111);
                }
                else {
                    // The service and receiver start before the name is checked, so a tap with an
                    // empty name still starts location updates; startGpsService keeps repeated
                    // taps from registering a second receiver.
                    startGpsService();
                    changeQuestion(getContext(),questionTitleTextView,answerEditText,questions);
                }
        });

        changeEmailTextView = view.findViewById(R.id.changeEmailButton);
        changeEmailTextView.setOnClickListener(v -> {});

        pageTextView = view.findViewById(R.id.pageTextView);
        pageTextView.setText("Paso 1/6");


    }

    /**
     * An empty or blank answer blocks the step with a toast. Otherwise the trimmed,
     * space-normalised text becomes infoModel's user names and the pager moves to page 1.
     */
    public void changeQuestion(Context context,TextView questionTextView, EditText answerEditText, ArrayList<QuestionsModel> questions) {
        String completeName = "";
        // questionsIndex is never changed in this fragment, so index 0 is the case that applies;
        // the trim makes a whitespace-only entry count as empty.
        if(answerEditText.getText().toString().trim().equals("") && questionsIndex == 0){
            Notifications.showToast(context,"Debes ingresar tu nombre");
        }
        else if(answerEditText.getText().toString().equals("") && questionsIndex == 1){
            Notifications.showToast(context,"Debes ingresar tus apellidos");
        }
        else if(questionsIndex < questions.size()){
            questions.get(questionsIndex).setAnswer(answerEditText.getText().toString());
            // Splitting on runs of whitespace collapses gaps: "  Ana   María " splits to "",
            // "Ana", "María", the loop builds " Ana María " and the trim below gives "Ana María".
            String[] arrSplit  = answerEditText.getText().toString().split("\\s+");
            for (String s : arrSplit) {
                completeName = completeName + s + " ";
            }
            infoModel.setUserNames(completeName.trim());
            ((QRFragmentsActivity)getActivity()).setViewPager(1);
            changeText(questionTextView,answerEditText,questions,questionsIndex);
        }
    }


    private void initQuestionsArrayList(){
        // A single entry holding the title and hint for the given names; changeQuestion stores the
        // typed text as its answer.
        questions.add(new QuestionsModel(
                "¿Cuál es tu nombre?",
                "Nombre(s) sin apellidos",
                ""
        ));
    }


    public static void changeText(TextView questionTextView, EditText answerEditText, ArrayList<QuestionsModel> questions, int questionsIndex){
        // An index past the end leaves both views unchanged, so the method can be called after the
        // last question.
        if(questionsIndex >= questions.size()){
            return;
        }
        // The title is wrapped in bold tags and parsed with Html.fromHtml so that it renders in
        // bold.
        questionTextView.setText(Html.fromHtml("<b>"+questions.get(questionsIndex).getQuestionTitle()+"</b>"));
        answerEditText.setHint(questions.get(questionsIndex).getQuestionHint());
    }

    //PERMISSIONS SECTION
    public void askForPermissions(int PERMISSION_ALL) {
        ArrayList<String> permissions = new ArrayList<>();
        for (String permission : permissions_needed) {
            // Only the permissions not yet granted are collected, so a partly granted set asks for
            // the rest alone; when all are granted no request is made.
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        if (!permissions.isEmpty()) {
            String[] params = new String[permissions.size()];
            permissions.toArray(params);
            ActivityCompat.requestPermissions(getActivity(), params, PERMISSION_ALL);
        }
    }

    public boolean hasPermissions() {
        // Before API 23 permissions are granted at install time, so the check returns true without
        // looking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions_needed) {
                if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void startGpsService() {
        Intent i = new Intent(getActivity(), GPS_Service.class);
        getActivity().startService(i);
        // The receiver object is built and registered once; onDestroy unregisters it.
        if (broadcastReceiver == null) {
            //broadcast receiver
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each broadcast must carry latitude and longitude extras; their string forms
                    // are parsed to double, and the latest fix overwrites the previous one in
                    // infoModel.
                    double latitude = Double.parseDouble(intent.getExtras().get("latitude").toString());
                    double longitude = Double.parseDouble(intent.getExtras().get("longitude").toString());
                    Log.d(TAG,"latitude from Name Fragment: " + latitude);
                    Log.d(TAG,"longitude from Name Fragment " + longitude);
                    infoModel.setLatitude(latitude);
                    infoModel.setLongitude(longitude);
                }
            };
            // Registering with Utils.LOCATION_UPDATE_PERMISSION limits delivery to senders that
            // hold that permission.
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter("location_update"), Utils.LOCATION_UPDATE_PERMISSION, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is null when no tap ever got past the permission check, in which case there
        // is nothing to unregister.
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }

        Log.d(TAG,"onDestroy_NameFragment()");
    }
}
