/*
 * Receives Firebase push messages that carry a notification and shows each one as a system
 * notification that opens MainActivity when tapped. It also sends the message body inside the app
 * as a local broadcast. onCreate must run before onMessageReceived, because it creates the
 * LocalBroadcastManager that the broadcast uses. For each message, onMessageReceived posts the
 * notification through sendNotification first and then sends an Intent with action "Data" and
 * extra "message" to any receiver registered in this process.
 */
package solravo.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solravo.MainActivity;

import io.cordova.publifon.R;

public class PublifonFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessagingServic";
    private LocalBroadcastManager broadcaster;
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        // LocalBroadcastManager delivers only within this app's process, so receivers in other
        // apps never see the "Data" intent.
        broadcaster = LocalBroadcastManager.getInstance(this);
        sharedPreferences=getSharedPreferences("com.solravo", 0);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A data-only push carries no notification: there is nothing to show.
        if (remoteMessage.getNotification() == null) return;
        String title = remoteMessage.getNotification().getTitle();
        String message = remoteMessage.getNotification().getBody();

        Log.d(TAG, "onMessageReceived: Message Received: \n" +
                "Title: " + title + "\n" +
                "Message: " + message );

        // The notification is posted before the broadcast, so it appears even when no in-app
        // receiver is listening.
        sendNotification(title, message);

        // Receivers match on the action "Data" and read the body from the "message" extra; the
        // title is not forwarded.
        Intent intent = new Intent("Data");
        intent.putExtra("message", message);

        broadcaster.sendBroadcast(intent);
    }

    @Override
    public void onDeletedMessages() {
    }

    private void sendNotification(String title, String message) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity in the task and finishes the activities above
        // it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so it opens the activity on the
        // first tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.baseline_notification_important_black_18dp)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.publifon_datos))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new message replace the previous notification rather than add
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

}
