/*
 * Runs one blocking JSON POST per task. The constructor fixes the code, the caller sets delegate
 * and calls execute(), doInBackground makes the network call on a worker thread, and onPostExecute
 * passes the body back together with the code it was sent for.
 */
package com.solravo.publifon3.api;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import solravo.Utils.Utils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a scanned or typed code as {"code": ...} to Utils.CHECK_QR_URL and hands the reply and
 * the code to the delegate on the UI thread. A failed request gives "".
 */
public class QRCheckAPI extends AsyncTask<Void, Void, String> {
    private static final String TAG = "QRCheckAPI";
    public interface OnQRCheckResult {
        void processQRCheckResult(String json, String code);
    }
    private String code = "";
    /**
     * Must be set before execute(), because onPostExecute calls it with no null check.
     */
    public OnQRCheckResult delegate;

    public QRCheckAPI(String code) {
        this.code = code;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Stays "" when either catch path runs, so "" is the only failure signal the delegate
        // gets.
        String result = "";

        // Each task builds a fresh client. Connecting, writing and reading may each wait up to 30
        // s before an IOException ends the call.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        try {
            JSONObject json = new JSONObject();
            // A code "ABC" goes out as the body {"code":"ABC"}.
            json.put("code", code);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());

            Request request = new Request.Builder()
                    .url(Utils.CHECK_QR_URL)
                    .post(body)
                    .addHeader("content-type", "application/json")
                    .addHeader("cache-control", "no-cache")
                    .build();

            Response response = client.newCall(request).execute();
            ResponseBody responseBody = response.body();
            // The body is read whatever the HTTP status, so an error reply reaches the delegate as
            // text like any other.
            result = responseBody.string();
            responseBody.close();
            Log.d(TAG, "Result: " + result);
        } catch (IOException | JSONException exc) {
            result = "";
            exc.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The code is passed back so the handler knows which code this reply answers.
        delegate.processQRCheckResult(s, code);
    }
}
