/*
 * Handles the alarm that VPNTimerService schedules. When the alarm fires, it disconnects the VPN,
 * turns the on-screen switch off, records the switch as off in preferences, and cancels the alarm
 * and PendingIntent that VPNTimerService keeps in static fields.
 */
package solravo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.solravo.MainActivity;

public class TimerNotificationReceiver extends BroadcastReceiver {
    private SharedPreferences sharedPreferences;
    MovoDisconnectVPN movoDisconnectVPN=null;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences("com.solravo", 0);
        // disconnectVPN only constructs a MovoDisconnectVPN with the application context, and any
        // work happens in that constructor.
        disconnectVPN(context.getApplicationContext());
        if (MainActivity.vpnSwitch!=null){
            // The switch change is posted to the main looper, so the view update runs on the UI
            // thread after onReceive returns.
            Handler handler = new Handler(Looper.getMainLooper()); // Create handler with main looper
            handler.post(() -> MainActivity.vpnSwitch.setChecked(false));
        }
        // The stored flag "isSwitchChecked" lets the screen restore the switch as off later.
        sharedPreferences.edit().putBoolean("isSwitchChecked", false).apply();

        // These static fields are null if startAlarm has not run in this process.
        if(VPNTimerService.alarmManager != null){
            VPNTimerService.alarmManager.cancel(VPNTimerService.pendingIntent);
        }

        if(VPNTimerService.pendingIntent != null){
            VPNTimerService.pendingIntent.cancel();
        }
    }

    public void disconnectVPN(Context context) {
        movoDisconnectVPN = new MovoDisconnectVPN(context);
    }
}
