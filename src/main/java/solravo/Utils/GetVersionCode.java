/*
 * The constructor keeps a Context only to get the package name. doInBackground downloads the store
 * page and searches it with VERSION_PATTERN, and onPostExecute delivers the first match or "" to
 * an optional delegate.
 */
package solravo.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the version name published on the app's Play Store page and hands it to delegate on the
 * UI thread. Any failure gives "".
 */
public class GetVersionCode extends AsyncTask<Void, Void, String> {

    private static final String TAG = "GetVersionCode";
    /**
     * Matches three "[" characters, a quoted number with at least one dot, then "]]". Group 1 is
     * the bare number, so [[["2.4.1"]] yields 2.4.1, while a dotless "7" does not match.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("\\[\\[\\[\"(\\d+(?:\\.\\d+)+)\"\\]\\]");
    private Context context;

    public VersionCode delegate;

    public GetVersionCode(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // The running app's package name is appended, followed by the Spanish-language
            // parameter.
            URL url = new URL(Utils.GOOGLE_PLAY_URL + context.getPackageName() + "&hl=es");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("GET");

            // The whole page is kept in memory, since the version may appear anywhere in it.
            StringBuilder page = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                page.append(line).append("\n");
            }
            reader.close();

            Matcher matcher = VERSION_PATTERN.matcher(page);
            // Only the first match is used. When nothing matches, control falls through to the ""
            // return.
            if (matcher.find())
                return matcher.group(1);
        } catch (Exception e) {
            Log.d(TAG, "Version not found");
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String version) {
        // Unlike the other tasks, a null delegate is allowed and the result is dropped.
        if (delegate != null)
            delegate.onVersionCodeResult(version);
    }

    public interface VersionCode {
        void onVersionCodeResult(String output);
    }
}
