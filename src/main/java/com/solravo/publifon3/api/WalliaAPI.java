/*
 * The caller builds the user JSON, passes it to the constructor, sets delegate and calls
 * execute(). doInBackground posts that object unchanged from a worker thread, and onPostExecute
 * gives the body text to processResult.
 */
package com.solravo.publifon3.api;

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
 * Posts the registered user's data (Publfon3Utils.createUserJSON) to Utils.WALLIA_URL to get a
 * new coupon, and hands the reply to the delegate on the UI thread. A failed request gives "".
 */
public class WalliaAPI extends AsyncTask<Void, Void, String> {
    private static final String TAG = "WalliaAPI";
    public interface OnWalliaResult {
        void processResult(String output);
    }
    private JSONObject user;
    /**
     * Must be set before execute(), since onPostExecute calls it without a null check.
     */
    public OnWalliaResult delegate;

    public WalliaAPI(JSONObject user) {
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

        // The object is serialized here on the worker thread, so it is sent as it stands when the
        // task runs, not as it stood at construction.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), user.toString());

        Request request = new Request.Builder()
                .url(Utils.WALLIA_URL)
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("cache-control", "no-cache")
                .build();

        try {
            Response response = client.newCall(request).execute();
            ResponseBody responseBody = response.body();
            // The body is read regardless of HTTP status. Only an IOException turns the result
            // into "".
            result = responseBody.string();
            responseBody.close();
            Log.d(TAG, "Result: " + result);
        } catch (IOException exc) {
            result = "";
            exc.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        delegate.processResult(s);
    }
}
