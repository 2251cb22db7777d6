/*
 * The caller passes a host to execute(). The worker tries one TCP connect, and the Boolean comes
 * back through get() or onPostExecute.
 */
package solravo.Utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Tells whether a host answers: true when a TCP connection to its port 80 opens within 5 s.
 * Utils.networkCheck waits for it with get().
 */
public class NetTask extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "NetTask";

    @Override
    protected Boolean doInBackground(String... hosts) {
        Socket socket = new Socket();
        try {
            // Only hosts[0] is used, on the fixed port 80, with a 5000 ms connect timeout.
            socket.connect(new InetSocketAddress(hosts[0], 80), 5000);
            return true;
        } catch (IOException e) {
            Log.d(TAG, "Host not reachable: " + hosts[0]);
            return false;
        } finally {
            try {
                // Closing in finally frees the socket on both the true and the false path.
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
