/*
 * Runs a GET for stringUrl plus the first execute argument on a worker thread, URL-decodes the
 * body and hands it to the delegate as a JSONObject. Every failure during the fetch goes through
 * timeoutError, which builds {success:false, status:"timeout", message:""} and posts it to the
 * activity's UI thread; onPostExecute then gets "" and stays silent. A non-empty body that is not
 * JSON also ends in timeoutError, so the delegate hears exactly once per run. The delegate and the
 * activity must both be set before execute.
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

public class EmergencyServicesAPI extends AsyncTask<String, String, String> {

    private String TAG = "EmergencyServicesAPI";

    public interface VerifyEmergencyServicesResponse {
        void onVerifyEmergencyServicesResponse(JSONObject json);
    }

    public VerifyEmergencyServicesResponse delegate;
    private String stringUrl = "";
    private Activity activity;
    private static final int THREAD_ID = 12345;



    public EmergencyServicesAPI(String stringUrl, Activity activity) {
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
            // execute must get at least one argument; without one, uri[0] throws inside the try
            // and the last handler reports it as a timeout.
            URL url = new URL(stringUrl + uri[0]);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();

            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");

            // Set before connect, so the socket this connection opens on this thread is counted
            // under THREAD_ID in traffic statistics.
            TrafficStats.setThreadStatsTag(THREAD_ID);
            connection.connect();
            int status = connection.getResponseCode();
            Log.d(TAG, "Status = " + status);
            if (status == 404)
                Log.e(TAG, "ERROR 404");

            // For a status of 400 or more, HttpURLConnection throws an IOException here. A 404 is
            // therefore logged above and then reported through timeoutError.
            InputStream in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader( in , "UTF-8"));
            String line;

            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline, which JSONObject skips as whitespace.
                result.append(line + "\n");
            }

            reader.close();
            Log.d(TAG, "Result: " + result.toString());

            // The whole body is URL-decoded, so '+' becomes a space and %XX sequences are decoded;
            // a malformed '%' throws IllegalArgumentException, which the last handler catches,
            // reporting it through timeoutError and returning "".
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

        // "" fails to parse in onPostExecute, so on error the delegate hears only from
        // timeoutError.
        return "";
    }

    @Override
    public void onPostExecute(String result) {
        Log.d(TAG, result);

        try {
            JSONObject response = new JSONObject(result);

            Log.i(TAG, "onPostExecute_response= " + response.toString());
            delegate.onVerifyEmergencyServicesResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not JSON; "" comes only after timeoutError has already run.
            if (!result.isEmpty()) timeoutError();
        }
    }
    /**
     * When called from doInBackground this runs on the worker thread, so the delegate call is
     * posted to the UI thread. When called from onPostExecute, runOnUiThread runs it at once.
     */
    private void timeoutError(){
        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("success", false);
            jsonObject.put("status", "timeout");
            jsonObject.put("message", "");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    delegate.onVerifyEmergencyServicesResponse(jsonObject);
                }
            });
        } catch (JSONException ex){
            ex.printStackTrace();
        }

    }
}
