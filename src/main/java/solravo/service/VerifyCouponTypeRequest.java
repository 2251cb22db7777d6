/*
 * Sends an HTTP GET for a coupon check on a background thread and gives the JSON reply to delegate
 * on the UI thread. The URL is the constructor's base string with the first execute argument
 * appended. Any exception during the request goes to timeoutError, which sends a fixed failure
 * object to delegate through the activity's UI thread. doInBackground then returns an empty
 * string, which onPostExecute cannot parse, so after a failure delegate receives only the failure
 * object. delegate must be set before execute is called.
 */
package solravo.service;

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
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCouponTypeRequest extends AsyncTask<String, String, String> {

    private String TAG = "VerifyCouponTypeRequest";
    private static final int THREAD_ID = 12345;
    private String stringUrl;
    private Activity activity;

    public VerifyCouponTypeRequest(String stringUrl, Activity activity) {
        this.stringUrl = stringUrl;
        this.activity = activity;
    }

    public VerifyCouponResponse delegate;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... args) {

        StringBuilder result = new StringBuilder();
        URL url;
        HttpURLConnection connection;

        try {
            // args[0] is appended exactly as given, with no encoding applied.
            url = new URL(stringUrl + args[0]);

            connection = (HttpURLConnection) url.openConnection();
            // Each limit is 10 seconds; exceeding either one throws SocketTimeoutException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");

            // Tags this thread's socket traffic with THREAD_ID so it is attributed in network
            // statistics.
            TrafficStats.setThreadStatsTag(THREAD_ID);
            connection.connect();
            int status = connection.getResponseCode();
            Log.d(TAG, "Status = " + status);

            // A 404 is only logged here. getInputStream throws for status codes of 400 and above,
            // so a 404 ends in the IOException branch and is reported as a timeout.
            if (status == 404){
                Log.e(TAG, "ERROR 404");
            }

            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with "\n", and the whole body is decoded only after it has been
                // read completely.
                result.append(line).append("\n");
            }
            reader.close();

            Log.d(TAG, "Result: " + result.toString());

            // URL-decoding turns '+' into a space and %XX sequences into characters before the
            // JSON is parsed.
            return URLDecoder.decode(result.toString(), "UTF-8");

        } catch (SocketTimeoutException e) {
            Log.d(TAG, "timeout");
            e.printStackTrace();
            timeoutError();

        } catch (MalformedURLException e) {
            Log.d(TAG, "1");
            e.printStackTrace();
            timeoutError();

        } catch (IOException e) {
            Log.d(TAG, "2");
            timeoutError();
            e.printStackTrace();

        } catch (Exception e) {
            Log.d(TAG, "3");
            e.printStackTrace();
            timeoutError();
        }
        return "";
    }

    @Override
    public void onPostExecute(String value) {
        Log.d(TAG, value);
        try {


            // A body that is not a JSON object, including the "" returned after a failure, throws
            // a JSONException that is caught below, and delegate is not called.
            JSONObject response = new JSONObject(value);

            Log.i(TAG, "onPostExecute_response= " + response.toString());

            delegate.onVerifyCouponResponse(response);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {"success": false, "status": "timeout", "message": ""} so callers can handle a
     * network failure like a server reply, and hands it to delegate on the UI thread.
     */
    private void timeoutError() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("success", false);
            jsonObject.put("status", "timeout");
            jsonObject.put("message", "");
            activity.runOnUiThread(() -> delegate.onVerifyCouponResponse(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public interface VerifyCouponResponse {
        void onVerifyCouponResponse(JSONObject response);
    }
}
