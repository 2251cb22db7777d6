/*
 * Checks a coupon with an HTTP GET on a background thread and passes the reply to a delegate as a
 * JSONObject. The coupon is appended to the base URL, and doInBackground returns the reply text,
 * or "" on any failure. onPostExecute then parses it on the main thread. There is no timeout flag
 * or text callback, so every unparsable reply becomes the same failure object.
 */
package solravo.voz.WebServices;

import android.net.TrafficStats;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class VozCheckCoupon extends AsyncTask<String, String, String> {
    private String TAG = "VozCheckCoupon";
    private static final int THREAD_ID = 12345;
    public VozCheckCouponResponse delegate;
    private String stringUrl;

    public VozCheckCoupon(String stringUrl) {
        this.stringUrl = stringUrl;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        Log.e(TAG, strings.toString());
        Log.e("Coupon Check", "VozCheck 1");
        String str = "";
        URL url;
        HttpURLConnection urlConnection = null;
        StringBuilder sb = new StringBuilder();

        try {
            // strings[0] is appended as given, with no encoding, so it must already be safe for a
            // URL. Calling execute with no argument throws here, and the general catch returns "".
            url = new URL(stringUrl + strings[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            // No timeouts are set, so connect and read use the connection's defaults.
            urlConnection.setDoOutput(false);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "application/json");

            TrafficStats.setThreadStatsTag(THREAD_ID);
            urlConnection.connect();
            Log.e("Coupon Check", "VozCheck 2");

            // Read the response.
            InputStream is;
            int status = urlConnection.getResponseCode();
            // A non-200 status reads the error stream, so a JSON error body from the server still
            // reaches the delegate.
            if (status == 200) {
                is = urlConnection.getInputStream();
            } else is = urlConnection.getErrorStream();

            Log.d(TAG, "Status = " + status);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while ((str = reader.readLine()) != null) {
                sb.append(str + "\n");
            }

            Log.e("Coupon Check", "VozCheck 3");
            reader.close();
            str = sb.toString();

            // The reply is used as sent, as PostCall does: JSON, not URL-encoded.
            Log.e("Coupon Check", "VozCheck: " + str);
            return str;
        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e){
            e.printStackTrace();

        }catch (Exception e){
            e.printStackTrace();

        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }

        return "";
    }

    @Override
    public void onPostExecute(String result) {
        Log.d(TAG, result);
        // If the reply isn't JSON, "" included, the delegate gets the same failure object that
        // PostCall builds for a timeout.
        try {
            JSONObject jsonObject = new JSONObject(result);
            delegate.onVozCheckCouponResponse(jsonObject);


        } catch (JSONException e) {
            e.printStackTrace();
            JSONObject failure = new JSONObject();
            try {
                // Each put returns the same object, so the chain gives one object holding all
                // three keys. The ignored JSONException can't arise from these plain string and
                // boolean values.
                delegate.onVozCheckCouponResponse(failure.put("Success", false).put("Valid", false).put("message", "timeout"));
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Gets exactly one call per finished task: the parsed reply or the failure object.
     */
    public interface VozCheckCouponResponse {
        void onVozCheckCouponResponse(JSONObject value);
    }
}
