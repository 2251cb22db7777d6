/*
 * Sends a coupon code with a latitude and longitude as JSON to Utils.SEND_WHATSAPP, then reports
 * the server's success flag and message to a delegate. doInBackground signals the start and makes
 * the blocking OkHttp call, and onPostExecute parses the reply on the main thread. Network errors,
 * non-JSON replies and replies missing either key all reach the delegate as false with
 * Utils.CHECK_INTERNET_CONNECTION. The delegate must be set before execute.
 */
package com.solravo.emergencyContact.api;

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

import org.json.JSONObject;

public class WhatsAppAPI extends AsyncTask<String, Void, String> {
    private static final String TAG = "WhatsAppAPI";
    /**
     * onRequestStarted is called on the worker thread, and onWhatsappSendResult on the main
     * thread.
     */
    public interface OnWhatsappSend {
        void onWhatsappSendResult(Boolean success, String message);
        void onRequestStarted();
    }
    private String cupon = "";
    private Double latitud = 0.0, longitud = 0.0;
    public OnWhatsappSend delegate;

    public WhatsAppAPI(String cupon, Double latitud, Double longitud) {
        this.cupon = cupon;
        this.latitud = latitud;
        this.longitud = longitud;
    }

    @Override
    protected String doInBackground(String... strings){
        delegate.onRequestStarted();

        return sendWhatsApp(cupon, latitud, longitud);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.d(TAG,"OnPostExecute: " + s);

        try {
            // An empty reply from a failed request does not parse; the catch tells the delegate.
            JSONObject json = new JSONObject(s);

            delegate.onWhatsappSendResult(
                    json.getBoolean("success"),
                    json.getString("message")
            );
        } catch (Exception exc) {
            exc.printStackTrace();
            delegate.onWhatsappSendResult(false, Utils.CHECK_INTERNET_CONNECTION);
        }
    }

    private String sendWhatsApp(String cupon, Double latitud, Double longitud) {
        String result = "";

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        MediaType mediaType = MediaType.parse("application/json");
        // The coupon is quoted and the coordinates are not. For example, "ABC", 19.5 and -99.1
        // give {"cupon": "ABC", "latitud": 19.5, "longitud": -99.1}, apart from padding spaces,
        // and a null Double is written as null.
        RequestBody body = RequestBody.create(mediaType,
                "{" +
                "     \"cupon\": \"" + cupon + "\"," +
                "    \"latitud\": " + latitud + "," +
                "    \"longitud\": " + longitud + "" +
                "}");

        // Logs the same text that is sent as the request body.
        Log.d(TAG, "{" +
                "     \"cupon\": \"" + cupon + "\"," +
                "    \"latitud\": " + latitud + "," +
                "    \"longitud\": " + longitud + "" +
                "}");

        Request request = new Request.Builder()
                .url(Utils.SEND_WHATSAPP)
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("cache-control", "no-cache")
                .build();

        Log.d(TAG,"Request: " + request);

        try {
            // The body is returned whatever the HTTP status is; only an IOException turns the
            // result into "".
            Response response = client.newCall(request).execute();
            ResponseBody responseBody = response.body();
            result = responseBody.string();

            Log.d(TAG,"Result: " + result);

            responseBody.close();
        } catch (IOException exc) {
            result = "";
            exc.printStackTrace();
        }

        return result;
    }
}
