/*
 * Sends a form-encoded HTTP POST on a background thread and passes the reply to a delegate: as a
 * JSONObject when it parses, as raw text otherwise. The caller sets delegate, then calls execute
 * with key/value pairs. doInBackground sends the body and returns the reply text, and
 * onPostExecute, on the main thread, picks the callback. I/O failures set timeoutError, which
 * makes onPostExecute send a built failure object instead of parsing.
 */
package solravo.voz.WebServices;

import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PostCall extends AsyncTask<PostCall.KeyValue, String, String> {
    private String TAG = "PostCall";
    private static final int THREAD_ID = 12345;
    public PostResponse delegate;
    private String stringUrl;
    boolean timeoutError;
    public PostCall(String stringUrl) {
        this.stringUrl = stringUrl;
    }

    /**
     * One form field. Pairs keep their order in the body, and a repeated key is sent twice because
     * the builder appends rather than replaces.
     */
    public static class KeyValue {
        public String key;
        public String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Gets one call per finished task: the parsed reply, the timeout failure object, or the reply
     * text when it isn't a JSON object.
     */
    public interface PostResponse {
        void onPostJSONResponse(JSONObject value);
        void onPostStringResponse(String value);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(KeyValue... keyValues) {
        String str = "";
        URL url;
        HttpURLConnection urlConnection = null;
        StringBuilder sb = new StringBuilder();

        try {

            url = new URL(stringUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);
            Log.e("Validate", "Validate: ");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Uri.Builder percent-encodes each pair, and getEncodedQuery gives the body without a
            // leading "?". For example, pairs a=1 and b="x y" become "a=1&b=x%20y".
            Uri.Builder builder = new Uri.Builder();
            for (KeyValue p:keyValues) {
                builder.appendQueryParameter(p.key,p.value);
            }
            for (KeyValue p:keyValues) {
                Log.d(TAG, "PostCall: Key: " + p.key);
            }

            TrafficStats.setThreadStatsTag(THREAD_ID);

            // Getting the output stream opens the connection and sends the body. The later connect
            // call is then ignored, as HttpURLConnection does for an open connection.
            OutputStream outputStream = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(builder.build().getEncodedQuery());
            writer.flush();
            writer.close();
            outputStream.close();

            urlConnection.connect();

            // Read the response.
            InputStream is;

            // Any status but 200 reads the error stream, so a server's error body still reaches
            // the delegate. If getErrorStream gives null, the reader throws, and the general catch
            // returns "".
            if (urlConnection.getResponseCode() == 200)
                is = urlConnection.getInputStream();
            else
                is = urlConnection.getErrorStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            // readLine drops line endings, so each line is re-ended with "\n". A non-empty reply
            // therefore always ends in a newline.
            while ((str = reader.readLine()) != null) {
                sb.append(str + "\n");
            }
            reader.close();
            str = sb.toString();

            // The reply is used as sent: JSON or plain text, not URL-encoded.
            Log.e(TAG, str);
            return str;
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException and other IOExceptions both set the flag.
            // MalformedURLException, though also an IOException, is caught first and returns ""
            // without the flag, so it ends up at onPostStringResponse as an empty string.
            Log.d(TAG, "timeout");
            e.printStackTrace();
            timeoutError = true;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            timeoutError = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the connection's streams on every path, failures included.
            if (urlConnection != null) urlConnection.disconnect();
        }

        return "";
    }

    @Override
    public void onPostExecute(String result) {
        Log.d(TAG, result);

        if (timeoutError) {
            Log.d(TAG, "Timeout Error");
            timeoutError();
        } else {
            try {
                // Anything JSONObject can't parse, such as "" or a JSON array, goes to the text
                // callback. result is never null because doInBackground returns a string on every
                // path.
                JSONObject jsonObject = new JSONObject(result);
                delegate.onPostJSONResponse(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                if (result instanceof String) {
                    delegate.onPostStringResponse(result);
                }
            }
        }
    }

    /**
     * Builds an object with Success and Valid false and message "timeout". VozWebServices maps
     * this to its connection error text.
     */
    private void timeoutError() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Success", false);
            jsonObject.put("Valid", false);
            jsonObject.put("message", "timeout");
            delegate.onPostJSONResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
