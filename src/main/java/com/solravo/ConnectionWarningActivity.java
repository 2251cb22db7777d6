/*
 * Explains a connectivity problem with a looping Lottie animation and a styled message built from
 * SpannableString pieces, then closes when the accept button is pressed. The caller passes two
 * boolean intent extras, isCellularDataEnabled and isAirplaneModeOn, and each defaults to false
 * when absent. By default the text is a bold title, a smaller prompt and a three-step checklist in
 * which the step matching the current problem is emphasized. When data is already on and airplane
 * mode is off, the checklist is replaced by a single hint to check signal and airplane mode.
 */
package com.solravo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import io.cordova.publifon.R;

public class ConnectionWarningActivity extends AppCompatActivity {

    private LottieAnimationView warningConnectivityImageView;
    private TextView warningConnectivityTextView;
    private Button acceptButton;

    private final static String ERROR_TITLE = "!Upps¡, algo salió mal...";
    private final static String ENABLE_CELLULAR_DATA = "\n1.-Activa tus datos móviles\n2.-Activa tus datos móviles\n3.-No actives el modo avión";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_warning);

        // A missing extra reads as false, so an intent with no extras is treated as data off and
        // airplane mode off, which emphasizes step 1.
        boolean isCellularDataEnabled = getIntent().getBooleanExtra("isCellularDataEnabled", false);
        boolean isAirplaneModeOn = getIntent().getBooleanExtra("isAirplaneModeOn", false);

        warningConnectivityImageView = findViewById(R.id.warning_connectivity_image_view);
        warningConnectivityTextView = findViewById(R.id.warning_connectivity_title_text_view);
        acceptButton = findViewById(R.id.accept_button);

        warningConnectivityImageView.setAnimation(R.raw.tutorial_page_2);
        // INFINITE makes the animation repeat for as long as the view shows it.
        warningConnectivityImageView.setRepeatCount(LottieDrawable.INFINITE);

        SpannableString titlePart = new SpannableString(ERROR_TITLE);
        titlePart.setSpan(new StyleSpan(Typeface.BOLD), 0, titlePart.length(), 0);

        SpannableString reminderPart = new SpannableString("Recuerda lo siguiente: ");
        // 0.8f renders the prompt at 80% of the TextView's text size; the same factor marks every
        // de-emphasized line below.
        reminderPart.setSpan(new RelativeSizeSpan(0.8f), 0, reminderPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The step matching the current problem is shown bold and full size
        SpannableString enableCellularDataPart = new SpannableString("1.- Activa tus datos móviles");
        // Worked case: with airplane mode off, step 1 is bold at 1.0 and step 3 is at 0.8; with
        // airplane mode on it is the reverse, so exactly one of these two steps stands out.
        if(!isAirplaneModeOn)
            enableCellularDataPart.setSpan(new StyleSpan(Typeface.BOLD), 0, enableCellularDataPart.length(), 0);
        enableCellularDataPart.setSpan(new RelativeSizeSpan(isAirplaneModeOn ? 0.8f : 1.0f), 0, enableCellularDataPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString disableWifiPart = new SpannableString("2.- Apaga tu Wi-Fi");
        // The Wi-Fi step is never emphasized and always stays at 0.8.
        disableWifiPart.setSpan(new RelativeSizeSpan(0.8f), 0, disableWifiPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString disableAirplaneModePart = new SpannableString("3.- No actives el modo avión");
        if(isAirplaneModeOn)
            disableAirplaneModePart.setSpan(new StyleSpan(Typeface.BOLD), 0, disableAirplaneModePart.length(), 0);
        disableAirplaneModePart.setSpan(new RelativeSizeSpan(isAirplaneModeOn ? 1.0f : 0.8f), 0, disableAirplaneModePart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString checkSignalPart = new SpannableString("Revisa que cuentes con señal telefónica y no tengas activado el modo avión.");
        checkSignalPart.setSpan(new RelativeSizeSpan(0.8f), 0, checkSignalPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // append keeps the spans of each SpannableString, so every piece keeps its own bold and
        // size; single newlines put each piece on its own line.
        warningConnectivityTextView.append(titlePart);
        warningConnectivityTextView.append("\n");
        warningConnectivityTextView.append(reminderPart);
        warningConnectivityTextView.append("\n");
        warningConnectivityTextView.append(enableCellularDataPart);
        warningConnectivityTextView.append("\n");
        warningConnectivityTextView.append(disableWifiPart);
        warningConnectivityTextView.append("\n");
        warningConnectivityTextView.append(disableAirplaneModePart);

        // When data is on and airplane mode off, setText("") discards the checklist built above.
        // Only the heading, the prompt and a single hint to check signal and airplane mode
        // remain, after a blank line.
        if(isCellularDataEnabled && !isAirplaneModeOn) {
            warningConnectivityTextView.setText("");
            warningConnectivityTextView.append(titlePart);
            warningConnectivityTextView.append("\n");
            warningConnectivityTextView.append(reminderPart);
            warningConnectivityTextView.append("\n\n");
            warningConnectivityTextView.append(checkSignalPart);
        }

        // Accept only finishes this activity, returning to the screen that started it.
        acceptButton.setOnClickListener(view -> {
            finish();
        });
    }
}
