/*
 * The caller passes the unique id and user JSON, sets delegate and calls execute(). The worker
 * posts the JSON to the id-specific URL, and onPostExecute hands the body text, or "" on failure,
 * to processResultValidate.
 */
package de.blinkt.publifon_datos.api;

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

/**
 * Validates a dynamic link's unique id: posts the user's data (Publfon3Utils.createUserJSONNutri)
 * to Utils.VALIDATION_URL + uniqueId and hands the reply to the delegate on the UI thread. A
 * failed request gives "".
 */
public class Nutrivalidate extends AsyncTask<Void, Void, String> {
    private static final String TAG = "Nutrivalidate";
    public interface OnValidateResult {
        void processResultValidate(String output);
    }
    private String uniqueId;
    private JSONObject user;
    public OnValidateResult delegate;

    /**
     * uniqueId is appended to VALIDATION_URL as given, with no encoding.
     */
    public Nutrivalidate(String uniqueId, JSONObject user) {
        this.uniqueId = uniqueId;
        this.user = user;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String result = "";

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // The user object is serialized when the worker runs, so changes made to it before that
        // point are included.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), user.toString());

        // Building the request inside the try means an IllegalArgumentException from
        // Request.Builder.url, thrown for an unparsable URL, ends in the "" result instead of an
        // uncaught exception.
        try {
            Request request = new Request.Builder()
                    .url(Utils.VALIDATION_URL + uniqueId)
                    .post(body)
                    .addHeader("content-type", "application/json")
                    .addHeader("cache-control", "no-cache")
                    .build();

            Response response = client.newCall(request).execute();
            ResponseBody responseBody = response.body();
            // The body is read whatever the HTTP status code.
            result = responseBody.string();
            responseBody.close();
            Log.d(TAG, "Result: " + result);
        } catch (IOException | IllegalArgumentException exc) {
            result = "";
            exc.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // No null check here, so delegate must be assigned before execute().
        delegate.processResultValidate(s);
    }
}
