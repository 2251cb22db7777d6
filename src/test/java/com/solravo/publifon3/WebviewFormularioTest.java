/*
 * Follows the campaign form end to end. QRActivity checks a code whose reply carries a form and
 * starts WebviewFormulario with "url" and "endUrl", and the form screen loads that url with
 * JavaScript on. Page-finished events are then fed to the screen's WebViewClient: the start page
 * keeps the screen open, while reaching the end page, even with a query string, starts
 * InsertCodeActivity and finishes the form. Static QRActivity state is reset afterwards.
 */
package com.solravo.publifon3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solravo.InsertCodeActivity;
import com.solravo.publifon3.models.QRInfoModel;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.cordova.publifon.R;

@RunWith(AppTestRunner.class)
public class WebviewFormularioTest {

    @After
    public void clean() {
        QRActivity.infoModel = new QRInfoModel();
        QRActivity.qrActivity = null;
    }

    @Test
    public void loadsTheCampaignFormUntilItsEndPage() {
        AppTestRunner.server.reset();
        Application app = RuntimeEnvironment.getApplication();
        QRActivity qr = Robolectric.buildActivity(QRActivity.class,
                new Intent(app, QRActivity.class).putExtra("dynamic", "QR-FORMA")).setup().get();
        // QRActivity finishes once the check reply has routed it, so only then is its started
        // intent the form's.
        Wait.until(qr::isFinishing);
        Intent formIntent = shadowOf(qr).getNextStartedActivity();
        assertEquals(WebviewFormulario.class.getName(), formIntent.getComponent().getClassName());

        WebviewFormulario form = Robolectric.buildActivity(WebviewFormulario.class, formIntent).setup().get();
        WebView webView = form.findViewById(R.id.formWebView);
        String url = AppTestRunner.server.url() + "/forms/3";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Robolectric's WebView loads nothing: the pages the form goes through are reported by hand
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The start page finishing starts nothing and leaves the screen open.
        client.onPageFinished(webView, url);
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());
        // The end url followed by a query string still counts as the end page, so the match does
        // not require an exact url.
        client.onPageFinished(webView, url + "/fin?nombre=Ana");
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(InsertCodeActivity.class.getName(), next.getComponent().getClassName());
        // The form intent's "idCoupon" is passed on as "value", with "fromWebForm" set so the code
        // screen knows the form was completed.
        assertEquals(formIntent.getStringExtra("idCoupon"), next.getStringExtra("value"));
        assertTrue(next.getBooleanExtra("fromWebForm", false));
        assertTrue(form.isFinishing());
    }
}
