/*
 * Shows a blocking screen built from act_block_screen_pd, reading the "PhoneData" entry from the
 * app's private preferences file when it is created. When that entry is "Data", the screen
 * retitles itself "Datos" and makes the social media image visible. The emergency text and the
 * close image both finish the activity, and the back press override does nothing, so those two
 * views are the screen's only exits.
 */
package de.blinkt.publifon_datos;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class ActBlockPhoneData extends AppCompatActivity {
private TextView txtGoEmergency;
    private TextView txtTitlePD;
    private ImageView ImageClose,imgSocialMedia;
/**
 * Set once in onCreate from preferences; an absent key yields the empty default.
 */
String PhoneData = "";
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_block_screen_pd);
txtGoEmergency = findViewById(R.id.txtGoEmergency);
        txtTitlePD = findViewById(R.id.txtTitlePD);
        ImageClose = findViewById(R.id.ImageClose);
        imgSocialMedia = findViewById(R.id.imgSocialMedia);
        SharedPreferences sharedpreferences = getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE);
        PhoneData = sharedpreferences.getString("PhoneData", "");
        // Only an exact match on "Data" changes the views; any other value, the empty default
        // included, keeps the layout's own title and image visibility.
        if (Objects.equals(PhoneData, "Data")){
            txtTitlePD.setText("Datos");
            imgSocialMedia.setVisibility(View.VISIBLE);
        }
        txtGoEmergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        }

        // Back navigation is disabled on this screen
        @Override
        public void onBackPressed() {

        }

}
