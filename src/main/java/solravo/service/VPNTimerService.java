/*
 * Runs as a started service that schedules a one-shot wake-up alarm ten minutes after a start time
 * stored in preferences under "miliseconds". The alarm is delivered as a broadcast to
 * TimerNotificationReceiver. onCreate must open the preferences before onStartCommand calls
 * startAlarm, which reads them. The AlarmManager and PendingIntent are kept in public static
 * fields so that the receiver can cancel them when the alarm fires. onDestroy cancels both if the
 * service is stopped first.
 */
package solravo.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class VPNTimerService extends Service {
    private Handler newHandler = new Handler();
    public static final String TAG = "VPNTimerService";
    private SharedPreferences sharedPreferences;
    public static AlarmManager alarmManager;
    public static PendingIntent pendingIntent;
    Intent intent;
    Calendar calendar;
    private Runnable newRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    public void startAlarm() {
        Log.e("StartAlarm", "startAlarm: " + alarmManager);
        intent = new Intent(getApplicationContext(), TimerNotificationReceiver.class);

        // Android 12 and later require an explicit mutability flag. Because the request code is
        // always 0 and the intent is the same, each call yields the same PendingIntent, and
        // scheduling it again replaces the earlier alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_MUTABLE); // replace 0 with a unique request code
        } else {
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        alarmManager =  (AlarmManager) getSystemService(ALARM_SERVICE);
        // Example: a stored start of 1,000,000 ms fires at 1,600,000 ms, since 10 minutes is
        // 600,000 ms. With no stored value, the start falls back to now, so the alarm fires ten
        // minutes from now.
        long timeAdded = sharedPreferences.getLong("miliseconds", System.currentTimeMillis()) + TimeUnit.MINUTES.toMillis(10) ;
        // This log uses a default of 0, so it prints 0 when the key is absent even though the
        // alarm falls back to the current time.
        Log.e("StartAlarm", "start time: " + sharedPreferences.getLong("miliseconds", 0));
        Log.e("StartAlarm", "time added: " + timeAdded);
        // RTC_WAKEUP uses wall-clock time and wakes the device; set() lets the system defer the
        // delivery slightly.
        alarmManager.set(AlarmManager.RTC_WAKEUP,  timeAdded, pendingIntent);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is used only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        stopForeground(false);
        sharedPreferences = getSharedPreferences("com.solravo", 0);
        Log.e("StartAlarm", "onCreate: " + alarmManager );
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        newHandler.postDelayed(newRunnable, 0);
        startAlarm();

        // With START_STICKY the system restarts the service after killing it, and the restart
        // calls startAlarm again, which reschedules from the stored start time.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stopping the service before the alarm fires cancels it, so TimerNotificationReceiver
        // never runs.
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        newHandler.removeCallbacks(newRunnable);
        stopSelf();
        super.onDestroy();
    }
}
