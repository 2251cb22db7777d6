/*
 * The caller sets delegate and calls execute with the token URL. The worker sends a bodyless POST,
 * checks the status and returns the body text or null, which onPostExecute passes on, so the
 * handler must cope with null.
 */
package solravo.service;

import android.net.TrafficStats;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs to the token URL (Utils.CREATE_API_TOKEN) with an empty body and hands the reply
 * {"access_token", "token_type", "expires_in"} to delegate on the UI thread. Any failure,
 * an HTTP error included, gives null.
 */
public class APITokenRequest extends AsyncTask<String, Void, String> {

    private static final String TAG = "APITokenRequest";
    /**
     * The tag attributes this thread's socket traffic in TrafficStats. CouponValidationRequest
     * uses the same number.
     */
    private static final int THREAD_ID = 12345;

    public OnTokenResult delegate;

    @Override
    protected String doInBackground(String... urls) {
        try {
            URL url = new URL(urls[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoOutput(true);

            TrafficStats.setThreadStatsTag(THREAD_ID);
            // Opening the output stream and closing it at once sends the POST with an empty body.
            // This must happen before getResponseCode.
            connection.getOutputStream().close();

            int status = connection.getResponseCode();
            Log.d(TAG, "Status = " + status);
            // Any 4xx or 5xx reply returns null before the input stream is touched, since
            // getInputStream throws for error statuses.
            if (status >= 400)
                return null;

            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line gets "\n" back, so the text ends with a newline, which JSON parsing
                // ignores.
                result.append(line).append("\n");
            }
            reader.close();
            return result.toString();
        } catch (Exception e) {
            Log.d(TAG, "Token request failed");
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Neither delegate nor result is null-checked here, so the handler receives null on every
        // failure.
        delegate.tokenResult(result);
    }

    public interface OnTokenResult {
        void tokenResult(String json);
    }
}
