/*
 * Fetches a JSON status document with a GET to stringUrl plus the first execute argument, then
 * passes it to the delegate URL-decoded and parsed. Network, URL and decoding failures in
 * doInBackground go through timeoutError. timeoutError posts a {success:false, status:"timeout",
 * message:""} object to the activity's UI thread, and doInBackground then returns "".
 * onPostExecute forwards only a body that parses. Any other result, including a non-empty one that
 * is not JSON, is only logged, and the delegate is not called. The delegate and the activity must
 * be set before execute.
 */
package com.solravo.emergencyContact.api;

import android.app.Activity;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusBEAPI extends AsyncTask<String, String, String> {

    private String TAG = "StatusBEAPI";

    public interface VerifyStatusBEResponse {
        void onVerifyStatusBEResponse(JSONObject json);
    }

    public VerifyStatusBEResponse delegate;
    private String stringUrl = "";
    private Activity activity;
    /**
     * Traffic-statistics tag, set on the worker thread before connecting, so this request's
     * traffic is counted under it.
     */
    private static final int THREAD_ID = 12345;

    public StatusBEAPI(String  stringUrl, Activity activity) {
        this.stringUrl = stringUrl;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... uri) {
        StringBuilder result = new StringBuilder();

        try {
            // With no execute argument, uri[0] throws inside the try and is reported as a timeout.
            URL url = new URL(stringUrl + uri[0]);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();

            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");

            TrafficStats.setThreadStatsTag(THREAD_ID);
            connection.connect();
            int status = connection.getResponseCode();
            Log.d(TAG, "Status = " + status);
            if (status == 404)
                Log.e(TAG, "ERROR 404");

            // A status of 400 or more makes getInputStream throw an IOException, which ends in
            // timeoutError.
            InputStream in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader( in , "UTF-8"));
            String line;

            while ((line = reader.readLine()) != null) {
                // Each line is followed by a newline, which JSONObject treats as insignificant
                // whitespace.
                result.append(line + "\n");
            }

            reader.close();
            Log.d(TAG, "Result: " + result.toString());

            // The whole body is URL-decoded, so '+' turns into a space; an invalid '%' sequence
            // throws IllegalArgumentException, reported through timeoutError, and "" is returned.
            return URLDecoder.decode( result.toString(), "UTF-8" );
        } catch (SocketTimeoutException e) {
            Log.d(TAG, "timeout");
            e.printStackTrace();
            timeoutError();
        } catch (MalformedURLException m) {
            Log.d(TAG, "1");
            m.printStackTrace();
            timeoutError();
        } catch(IOException i) {
            Log.d(TAG, "2");
            timeoutError();
            i.printStackTrace();
        } catch(Exception e) {
            Log.d(TAG, "3");
            e.printStackTrace();
            timeoutError();
        }

        return "";
    }

    @Override
    public void onPostExecute(String result) {
        Log.d(TAG, result);
        try {
            JSONObject response = new JSONObject(result);
            Log.i(TAG, "onPostExecute_response= " + response.toString());
            this.delegate.onVerifyStatusBEResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * As in EmergencyServicesAPI, the delegate is posted through the activity, because this runs
     * on the worker thread and the delegate touches views.
     */
    private void timeoutError(){
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("success", false);
            jsonObject.put("status", "timeout");
            jsonObject.put("message", "");
            // The lambda reads this.delegate when it runs on the UI thread, not when it is posted.
            activity.runOnUiThread(() -> this.delegate.onVerifyStatusBEResponse(jsonObject));
        } catch (JSONException ex){
            ex.printStackTrace();
        }
    }
}
