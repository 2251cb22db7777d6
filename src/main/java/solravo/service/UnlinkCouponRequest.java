/*
 * Runs one authenticated JSON POST on an AsyncTask worker thread and passes the reply text to a
 * listener. The caller builds the task with the credentials and a Type, sets delegate, then calls
 * execute with the target URL as its only argument. doInBackground builds and sends the body, then
 * reads either the success stream or the error stream. onPostExecute forwards the text together
 * with the Type, so one listener can tell the two kinds of request apart.
 */
package solravo.service;

import android.net.TrafficStats;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Suspends or expires a coupon on the server: POSTs username and device token as JSON to the
 * given URL (Utils.SUSPEND_BASE_URL or EXPIRE_BASE_URL + username), with "Bearer apiToken" as
 * Authorization, and hands the reply body and the type to delegate on the UI thread. A network
 * failure gives "".
 */
public class UnlinkCouponRequest extends AsyncTask<String, Void, String> {

    private static final String TAG = "UnlinkCouponRequest";
    /**
     * Tag set on this thread's socket traffic, so TrafficStats counts the request under it.
     */
    private static final int THREAD_ID = 12345;

    private String username;
    private String deviceToken;
    private String apiToken;
    private Type type;

    /**
     * Must be set before execute, because onPostExecute calls it without a null check.
     */
    public OnRequestResult delegate;

    public enum Type {
        expire, suspend
    }

    /**
     * apiToken is the bare access_token stored by ValidateActivity.
     */
    public UnlinkCouponRequest(String username, String deviceToken, String apiToken, Type type) {
        this.username = username;
        this.deviceToken = deviceToken;
        this.apiToken = apiToken;
        this.type = type;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            JSONObject body = new JSONObject();
            body.put("username", username);
            body.put("device_token", deviceToken);

            // Only the first execute argument is read; any further URLs are ignored.
            URL url = new URL(urls[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Authorization", "Bearer " + apiToken);

            TrafficStats.setThreadStatsTag(THREAD_ID);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body.toString().getBytes(StandardCharsets.UTF_8));
            outputStream.close();

            int status = connection.getResponseCode();
            Log.d(TAG, "Status = " + status);
            // A status of 400 or more reads the error stream, so a refusal's body still reaches
            // the delegate instead of raising an exception; a 401, for example, returns its body
            // text.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null)
                return "";

            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline, so a one-line reply comes back as that line
                // plus "\n".
                result.append(line).append("\n");
            }
            reader.close();
            return result.toString();
        } catch (Exception e) {
            Log.d(TAG, "Unlink request failed");
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        delegate.unlinkProcessResult(result, type);
    }

    public interface OnRequestResult {
        void unlinkProcessResult(String output, Type type);
    }
}
