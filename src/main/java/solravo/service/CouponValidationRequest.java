/*
 * The caller supplies the nine values, sets delegate and calls execute with the redeem URL. The
 * worker builds the JSON body, POSTs it with the token and returns the reply text, whether success
 * or error, so the handler parses status and message itself. Only failures that produce no body at
 * all give "".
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Redeems a coupon: POSTs the device, carrier, location, platform, phone and package choice as
 * JSON to the given URL (Utils.REDEEM_BASE_URL + code), with the API token as Authorization, and
 * hands the reply body to delegate on the UI thread. A network failure gives "".
 */
public class CouponValidationRequest extends AsyncTask<String, Void, String> {

    private static final String TAG = "CouponValidationRequest";
    private static final int THREAD_ID = 12345;

    private String deviceToken;
    private String carrierName;
    private double latitude;
    private double longitude;
    /**
     * Sent unchanged as the Authorization header, so it must already carry the token type.
     */
    private String apiToken;
    private String platform;
    private String phoneNumber;
    private String deviceId;
    /**
     * Sent as group_id even when it is -1.
     */
    private int groupId;

    public OnRequestResult delegate;

    /**
     * apiToken is sent as given, "token_type access_token". groupId -1 means no package was chosen.
     */
    public CouponValidationRequest(String deviceToken, String carrierName, double latitude, double longitude,
                                   String apiToken, String platform, String phoneNumber, String deviceId, int groupId) {
        this.deviceToken = deviceToken;
        this.carrierName = carrierName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.apiToken = apiToken;
        this.platform = platform;
        this.phoneNumber = phoneNumber;
        this.deviceId = deviceId;
        this.groupId = groupId;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            JSONObject body = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null token, carrier,
            // platform, phone or device id is simply left out of the body.
            body.put("device_token", deviceToken);
            body.put("carrier_name", carrierName);
            // put with a double throws JSONException for NaN or infinite values. That lands in the
            // first catch and gives "".
            body.put("latitude", latitude);
            body.put("longitude", longitude);
            body.put("platform", platform);
            body.put("phone_number", phoneNumber);
            body.put("device_id", deviceId);
            body.put("group_id", groupId);

            URL url = new URL(urls[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Headers must be set before getOutputStream opens the connection; after that they can
            // no longer be changed.
            connection.setRequestProperty("Authorization", apiToken);

            TrafficStats.setThreadStatsTag(THREAD_ID);
            OutputStream outputStream = connection.getOutputStream();
            // Written as UTF-8 bytes, matching the charset named in Content-Type.
            outputStream.write(body.toString().getBytes(StandardCharsets.UTF_8));
            outputStream.close();

            int status = connection.getResponseCode();
            Log.d(TAG, "Status = " + status);
            // Error replies carry status and message too, so their body is read as well.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream can be null when the error reply has no body, which also gives "".
            if (in == null)
                return "";

            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line).append("\n");
            }
            reader.close();
            // Each line keeps a trailing newline, which JSON parsing ignores.
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG, "Redeem request failed");
            e.printStackTrace();
        }
        // Both catch blocks reach this line. An empty string therefore means no reply body at all,
        // unlike an error reply, which arrives with its text.
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        // No null check, so delegate must be assigned before execute().
        delegate.processResult(result);
    }

    public interface OnRequestResult {
        void processResult(String result);
    }
}
