/*
 * Loads the form given in the "url" extra with JavaScript enabled and watches every page that
 * finishes loading. When one starts with the "endUrl" extra, it opens InsertCodeActivity with the
 * "idCoupon" extra and closes itself. All three values come from the Intent that started this
 * screen.
 */
package com.solravo.publifon3;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.solravo.InsertCodeActivity;

import io.cordova.publifon.R;

/**
 * Shows a campaign's form (extra "url") until a page at "endUrl" has loaded; then the coupon entry
 * screen opens with "idCoupon" as its value and "fromWebForm", so its back leads to
 * RedemptionSelectionActivity.
 */
public class WebviewFormulario extends AppCompatActivity {

    private static final String TAG = "WebviewFormulario";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_formulario);

        String url = getIntent().getStringExtra("url");
        String endUrl = getIntent().getStringExtra("endUrl");
        String idCoupon = getIntent().getStringExtra("idCoupon");
        // Logs the three extras at debug level.
        Log.d(TAG, "url= " + url + " endUrl= " + endUrl + " idCoupon= " + idCoupon);

        WebView webView = findViewById(R.id.formWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                // The end page is let load, so the form's answers reach the server. An empty
                // endUrl would match every page, so the form then stays until back is pressed.
                if (endUrl != null && !endUrl.isEmpty() && pageUrl != null && pageUrl.startsWith(endUrl)
                        && !isFinishing()) {
                    Intent intent = new Intent(WebviewFormulario.this, InsertCodeActivity.class);
                    intent.putExtra("value", idCoupon);
                    intent.putExtra("fromWebForm", true);
                    startActivity(intent);
                    // Finished so that back from the coupon entry screen does not reload the form.
                    finish();
                }
            }
        });
        webView.loadUrl(url);
    }
}
