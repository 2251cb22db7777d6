/*
 * Shows a privacy notice page in a WebView and, when the launching intent marks a first run, keeps
 * the accept button disabled until a checkbox is ticked. On a first run, accepting writes
 * "hasAcceptedTerms" into the "com.solravo" preferences and moves on. It goes to the QR tutorial
 * flow, or to redemption selection once every location and contacts permission is granted. On
 * later runs the checkbox is hidden, the button is enabled at once and it simply closes the
 * screen. askForPermissions and hasPermissions both walk the same permissions_needed array, so a
 * permission added there changes both the request and the gate.
 */
package com.solravo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solravo.publifon3.QRFragmentsActivity;
import com.solravo.publifon3.RedemptionSelectionActivity;

import io.cordova.publifon.R;

import java.util.ArrayList;

public class WebViewActivity extends AppCompatActivity {

    public static final String TAG = WebViewActivity.class.getSimpleName();

    /**
     * Four runtime permissions: hasPermissions requires every one of them, and askForPermissions
     * requests only those still missing.
     */
    private final String[] permissions_needed = {
            // location permissions
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            // contact permissions for emergency
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS
    };

    /**
     * The launching intent's extras, read again at click time for the "from" key.
     */
    Bundle extras;
    private SharedPreferences sharedPreferences;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        extras = getIntent().getExtras();

        sharedPreferences = getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        webView = findViewById(R.id.webView);
        CheckBox acceptCheckBox = findViewById(R.id.terms_cond);
        Button acceptButton = findViewById(R.id.accept_button);
        // Starts disabled so the first-run button cannot be used before the checkbox is ticked;
        // the later-run branch enables it explicitly.
        acceptButton.setEnabled(false);

        // A plain WebViewClient makes link navigation load inside this WebView instead of handing
        // it to a browser app.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        // With the wide view port below, the page is laid out at its own width and then zoomed out
        // to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.loadUrl("https://vendor.example/aviso_privacidad.html");

        boolean isFirstRun = getIntent().getBooleanExtra("IsFirstTime",
                false);

        // Unticking disables the button again, so the button always mirrors the checkbox state.
        acceptCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            acceptButton.setEnabled(isChecked);
        });

        if (isFirstRun) {
            acceptButton.setOnClickListener(v -> {
                // "from" picks the route: "qrTutorial" opens the QR flow, an absent value opens
                // redemption selection, and any other value leaves the screen open.
                String comingFrom = extras.getString("from");
                // If "from" is absent, equals throws a NullPointerException, which is caught and
                // printed here; control then falls through to the null branch below.
                try {
                    Log.d(TAG, "onCreate()_comingFrom=" + comingFrom);

                    if (comingFrom.equals("qrTutorial")) {
                        sharedPreferences.edit().putBoolean("hasAcceptedTerms", true).apply();
                        startActivity(new Intent(WebViewActivity.this, QRFragmentsActivity.class));
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (comingFrom == null) {
                    // The permission request is answered asynchronously, so the check below sees
                    // the grants as they stood before the prompt. Once everything is granted, a
                    // later click passes it.
                    if (!hasPermissions())
                        askForPermissions(111);
                    if (hasPermissions()) {
                        sharedPreferences.edit().putBoolean("hasAcceptedTerms", true).apply();
                        startActivity(new Intent(WebViewActivity.this, RedemptionSelectionActivity.class));
                        finish();
                    }
                }
            });
        } else {
            // Non-first-run path: the notice is only viewed, with no acceptance recorded.
            acceptCheckBox.setVisibility(View.GONE);
            ConstraintLayout constraintLayout = findViewById(R.id.constraintLayout);

            // clone copies the layout's current constraints; the new connection only takes effect
            // at applyTo below.
            ConstraintSet set = new ConstraintSet();
            set.clone(constraintLayout);

            set.connect(R.id.webView, ConstraintSet.BOTTOM,
                    R.id.accept_button, ConstraintSet.TOP);

            acceptButton.setEnabled(true);

            set.applyTo(constraintLayout);

            acceptButton.setOnClickListener(v -> {
                finish();
            });
        }
    }


    // AskForPermissions

    public void askForPermissions(int code) {
        // Example: if location is granted but contacts are not, only WRITE_CONTACTS and
        // READ_CONTACTS are requested; with all four granted, no request is made at all.
        ArrayList<String> permissionsNeeded = new ArrayList<>();
        for (String permission :
                permissions_needed) {
            if (ContextCompat.checkSelfPermission(this,
                    permission) != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(permission);
        }
        if (!permissionsNeeded.isEmpty()) {
            String[] permissionsToAsk = new String[permissionsNeeded.size()];
            permissionsNeeded.toArray(permissionsToAsk);
            ActivityCompat.requestPermissions(WebViewActivity.this, permissionsToAsk, code);
        }
    }

    public boolean hasPermissions() {
        // Before API 23 (M), permissions are granted at install time, so there is nothing to check
        // at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        for (String permission :
                permissions_needed) {
            if (ContextCompat.checkSelfPermission(this,
                    permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

}
