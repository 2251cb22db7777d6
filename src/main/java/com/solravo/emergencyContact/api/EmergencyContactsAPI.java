/*
 * Posts a coupon id and a list of phone numbers as JSON to Utils.SET_PHONES_URL on an AsyncTask
 * worker thread, then reports the reply to a delegate. The constructor normalizes the phone
 * string. doInBackground announces the start and makes the blocking OkHttp call. onPostExecute
 * turns the reply into a success flag and a message. Any failure, whether network or parse,
 * reaches the delegate as false with Utils.CHECK_INTERNET_CONNECTION. The delegate must be set
 * before execute, since doInBackground and onPostExecute both call it without a null check.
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

public class EmergencyContactsAPI extends AsyncTask<String, Void, String> {
    private static final String TAG = "EmergencyContactsAPI";
    /**
     * onRequestStarted is called from doInBackground on the worker thread, while
     * onEmergencyContactsResult is called from onPostExecute on the main thread.
     */
    public interface OnEmergencyContactsResult {
        void onEmergencyContactsResult(Boolean success, String message);
        void onRequestStarted();
    }
    private String cupon_id = "";
    private String phones = "";
    public OnEmergencyContactsResult delegate;

    public EmergencyContactsAPI(String cupon_id, String phones){
        this.cupon_id = cupon_id;
        // Strips spaces, plus signs and hyphens, so "+52 55-1234" becomes "52551234". Commas are
        // kept, so "521,522" is later sent as the JSON array [521,522]. A null phones throws here.
        this.phones = phones.replace(" ", "").replace("+", "").replace("-", "");
    }

    @Override
    protected String doInBackground(String... strings) {
        delegate.onRequestStarted();

        return saveEmergencyContacts(cupon_id, phones);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.d(TAG,"OnPostExecute: " + s);

        try {
            // An empty string from a failed request does not parse; the delegate then hears of
            // the failure from the catch below.
            JSONObject json = new JSONObject(s);

            delegate.onEmergencyContactsResult(
                    json.getBoolean("success"),
                    json.getString("message")
            );



        }catch (Exception exc) {
            exc.printStackTrace();
            delegate.onEmergencyContactsResult(false, Utils.CHECK_INTERNET_CONNECTION);
        }
    }

    private String saveEmergencyContacts(String cupon_id, String phones) {
        String result = "";

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        MediaType mediaType = MediaType.parse("application/json");
        // Both values are inserted unquoted: cupon_id as a bare JSON value and phones as the array
        // contents.
        RequestBody body = RequestBody.create(mediaType,
                "{" +
                        "    \"cupon_id\": " + cupon_id + "," +
                        "    \"phones\": [" + phones + "]" +
                        "}");

        Request request = new Request.Builder()
                .url(Utils.SET_PHONES_URL)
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
