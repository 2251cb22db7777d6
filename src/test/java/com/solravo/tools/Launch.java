/*
 * Plays a scripted device. main starts the backend and hands the link and command lines to
 * Session. Session stands in for the activity manager with its own back stack of
 * ActivityControllers: start, end and fromCamera move screens through their lifecycles, and
 * startScreens and endScreens pick up what the app started or finished. After every command,
 * settle advances the main looper clock in rounds, feeding GPS fixes, running services and due
 * alarms, and printing new screens, toasts and notifications. Commands reach views through find,
 * views and dialog, which search a showing dialog first.
 */
package com.solravo.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer;
import com.solravo.testutil.PhoneBook;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Starts the app as a user would, inside Robolectric (which only offers a JUnit runner): main()
 * starts the backend stand-in, points the app at it (backend.url) and runs {@link Session}, whose one
 * "test" plays the phone: it opens the app from the launcher (or a link given as the first argument),
 * runs its screens, services and alarms as Android does and obeys commands from the other arguments,
 * else from stdin (README lists them).
 */
public class Launch {
    public static void main(String[] args) throws Exception {
        // Port from the backend.port property, else 0; the server's url then becomes the app's
        // backend.url.
        BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 0));
        System.setProperty("backend.url", server.url());
        // Only a first argument containing "://" is a link; every argument after it is one command
        // line.
        int first = args.length > 0 && args[0].contains("://") ? 1 : 0;
        if (first == 1) System.setProperty("launch.link", args[0]);
        // With no command arguments the joined text is empty, and Session then reads stdin
        // instead.
        String commands = String.join("\n", Arrays.copyOfRange(args, first, args.length));
        // Session runs in Robolectric's own class loader: hand it data through system properties
        System.setProperty("launch.commands", commands);
        // Robolectric instruments the Android jars itself instead of using prebuilt instrumented
        // ones.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Runs just Session.run, under the Robolectric runner its annotations name.
        org.junit.runner.Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        server.stop();
        // The exit status is 0 only when run passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // bitmaps as on a device (the contact picker decodes missing photos)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Session {
        /**
         * Commands that act on the top screen; with no screen open they print "(app closed)"
         * instead.
         */
        private static final List<String> ON_SCREEN = Arrays.asList("tree", "click", "hold", "type", "swipe", "popup", "back", "shot", "scan", "web");

        /** A screen on the back stack, with the screen that asked for its result (request code -1: none). */
        private static class Screen {
            final ActivityController<? extends Activity> controller;
            final Activity caller;
            /**
             * The intent and request code the screen was started with; a code below 0 means no
             * result goes back to caller.
             */
            final IntentForResult request;
            /**
             * Set once pause and stop ran, so neither runs twice.
             */
            boolean stopped;

            Screen(ActivityController<? extends Activity> controller, Activity caller, IntentForResult request) {
                this.controller = controller;
                this.caller = caller;
                this.request = request;
            }
        }

        /**
         * The top is the head: push and peek work there, and iteration runs from top to bottom.
         */
        private final Deque<Screen> stack = new ArrayDeque<>();
        private Activity shown, any; // the screen last printed; any screen (Robolectric keeps the started ones for all)
        /**
         * While set, settle treats the app as hidden behind the camera, and photo or back returns
         * to the top screen.
         */
        private IntentForResult camera; // the camera app, open for the screen on top
        /**
         * Only a toast differing from this one is printed.
         */
        private String lastToast;
        /**
         * Keyed by the Notification object, so each posted notification prints once.
         */
        private final Set<Notification> notified = new HashSet<>();
        private StatusBarNotification latest;
        /**
         * One running instance per service class name, kept across start commands.
         */
        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        /**
         * Wi-Fi starts off, mobile data on and airplane mode off.
         */
        private boolean airplane, wifi, data = true;
        /**
         * Summed by each wait command, e.g. wait 30 adds 1,800,000.
         */
        private long waited; // the time the start let pass, for alarms set on the wall clock

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            String pkg = app.getPackageName();
            // Three contacts with one number each, for the contact and phone queries.
            PhoneBook.register("Ana López", "5512345678", "Beto Ruiz", "5587654321", "Carla Díaz", "5511112222");
            // The device: the user grants what the app asks for (the VPN too), mobile data is on, GPS has a fix
            ShadowVpnService.setPrepareResult(null);
            // Grants every permission the manifest requests, read from the installed package info.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
            // A fixed device id, the same on every run.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b12d846");
            TelephonyManager tm = app.getSystemService(TelephonyManager.class);
            // The manager for the default data subscription is this same shadowed one, so the data
            // setting from network() reaches it too.
            shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
            // Applies the initial radio state before the first screen opens.
            network();
            // Null without a link, which opens the launcher intent.
            open(System.getProperty("launch.link"));
            // The first screen and whatever it starts are up before the first command.
            settle();
            String commands = System.getProperty("launch.commands", "");
            // Command arguments take precedence; stdin is read only when none were given, and its
            // end ends the session.
            Iterator<String> in = !commands.isEmpty() ? Arrays.asList(commands.split("\n")).iterator()
                    : new BufferedReader(new InputStreamReader(System.in)).lines().iterator();
            while (in.hasNext()) {
                // Splits at the first run of spaces or colons: "click:item 2" gives the command
                // click and rest "item 2". rest splits once more into arg ["item", "2"], so "type
                // note hello there" keeps "hello there" whole.
                String[] cmd = in.next().trim().split("[ :]+", 2); // the command, and the rest of the line
                String rest = cmd.length > 1 ? cmd[1] : "";
                String[] arg = rest.split("[ :]+", 2);
                // The activity on top, or null with an empty stack; it is read even while the
                // camera is open.
                Activity top = stack.isEmpty() ? null : stack.peek().controller.get();
                if (top == null && ON_SCREEN.contains(cmd[0])) { System.out.println("(app closed)"); continue; }
                switch (cmd[0]) {
                    case "tree":
                        if (camera != null) { System.out.println("(the camera: photo | back)"); break; }
                        // The dialog and popup lines follow the screen's tree, each with its own
                        // prefix.
                        dump(top.getWindow().getDecorView(), "");
                        Dialog dialog = dialog(top);
                        if (dialog != null) dump(dialog.getWindow().getDecorView(), "dialog ");
                        Menu menu = popup() != null ? popup().getMenu() : null;
                        for (int i = 0; menu != null && i < menu.size(); i++) System.out.println("popup \"" + menu.getItem(i).getTitle() + "\"");
                        break;
                    case "click":
                    case "hold":
                    case "type":
                        // Only click reads an index: "click item 2" takes the second shown view.
                        // hold reads arg[1] as milliseconds, and type sets arg[1] as text
                        // directly, without key events, or clears the field when nothing follows.
                        View v = find(top, arg[0], cmd[0].equals("click") && arg.length > 1 ? Integer.parseInt(arg[1]) : 0);
                        if (v == null) System.out.println("no view " + arg[0] + (dialog(top) != null ? " in the dialog" : ""));
                        else if (!v.isShown() || !v.isEnabled()) System.out.println(arg[0] + (v.isShown() ? " is disabled" : " is hidden"));
                        else if (cmd[0].equals("type")) ((TextView) v).setText(arg.length > 1 ? arg[1] : "");
                        else if (cmd[0].equals("hold")) hold(v, Long.parseLong(arg[1]));
                        else tap(v);
                        break;
                    case "swipe":
                        // Moves one page forward; on the last page setCurrentItem keeps the pager
                        // where it is.
                        View pager = find(top, rest, 0);
                        if (pager instanceof ViewPager) ((ViewPager) pager).setCurrentItem(((ViewPager) pager).getCurrentItem() + 1);
                        else System.out.println("no pager " + rest);
                        break;
                    case "popup":
                        PopupMenu popup = popup();
                        MenuItem item = null;
                        // The last item with exactly that title wins.
                        for (int i = 0; popup != null && i < popup.getMenu().size(); i++) {
                            if (popup.getMenu().getItem(i).getTitle().toString().equals(rest)) item = popup.getMenu().getItem(i);
                        }
                        if (item == null) { System.out.println("no popup item " + rest); break; }
                        // Dismissed first, as a tap closes the menu before its listener runs.
                        popup.dismiss();
                        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                        break;
                    case "scan":
                        // The scanner decoded a frame: it hands the result over once, as ZXingScannerView does
                        ZXingScannerView scanner = find(top, ZXingScannerView.class);
                        // The view's result handler, read by reflection; null means the view is
                        // not waiting for a scan.
                        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
                        handler.setAccessible(true);
                        ZXingScannerView.ResultHandler result = scanner != null ? (ZXingScannerView.ResultHandler) handler.get(scanner) : null;
                        if (result == null) { System.out.println("no scanner scanning"); break; }
                        // Cleared before the call, so a second scan fails until the app sets a
                        // handler again.
                        handler.set(scanner, null);
                        // The rest of the line is the decoded text, given as a QR code without raw
                        // bytes or points.
                        result.handleResult(new Result(rest, null, null, BarcodeFormat.QR_CODE));
                        break;
                    case "photo":
                        if (camera == null) { System.out.println("no camera open"); break; }
                        // A solid 160x120 picture, returned in the data extra that the capture
                        // request's caller reads.
                        Bitmap thumbnail = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
                        thumbnail.eraseColor(Color.rgb(70, 130, 180));
                        fromCamera(Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
                        break;
                    case "web":
                        // The user follows a link (or sends a form) on the page: the page's client sees it start and finish
                        WebView web = find(top, WebView.class);
                        if (web == null) { System.out.println("no web page"); break; }
                        // A relative rest such as c?x=1 resolves against the current page,
                        // replacing its last path segment.
                        String url = web.getUrl() != null ? URI.create(web.getUrl()).resolve(rest).toString() : rest;
                        // True means the app handled the link itself, and the page does not load.
                        if (web.getWebViewClient().shouldOverrideUrlLoading(web, url)) break;
                        shadowOf(web).performSuccessfulPageLoadClientCallbacks(); // the pages it loads now start and finish
                        web.loadUrl(url);
                        break;
                    case "airplane": airplane = rest.equals("on"); network(); break;
                    case "wifi": wifi = rest.equals("on"); network(); break;
                    case "data": data = rest.equals("on"); network(); break;
                    case "wait":
                        // Minutes to milliseconds: wait 2 gives 120,000, added to waited and run
                        // on the looper clock.
                        long minutes = Duration.ofMinutes(Long.parseLong(rest)).toMillis();
                        waited += minutes;
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minutes));
                        break;
                    case "push":
                        // Android hands the push to the service that the manifest names for messaging events
                        ResolveInfo messaging = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(pkg), 0);
                        // A fresh service per message, destroyed right after, so no service state
                        // carries between pushes.
                        ServiceController<? extends Service> fcm = Robolectric.buildService(Class.forName(messaging.serviceInfo.name).asSubclass(Service.class)).create();
                        ((FirebaseMessagingService) fcm.get()).onMessageReceived(new RemoteMessage(arg[0], arg.length > 1 ? arg[1] : ""));
                        fcm.destroy();
                        break;
                    case "notification":
                        if (latest == null) { System.out.println("no notification"); break; }
                        Notification tapped = latest.getNotification();
                        // An auto-cancel notification leaves the shade when tapped; latest is
                        // cleared so a second tap finds none.
                        if ((tapped.flags & Notification.FLAG_AUTO_CANCEL) != 0) app.getSystemService(NotificationManager.class).cancel(latest.getTag(), latest.getId());
                        latest = null;
                        // What the intent starts is picked up by the next settle.
                        try { tapped.contentIntent.send(); } catch (PendingIntent.CanceledException e) { System.out.println("notification: its intent is spent"); }
                        break;
                    case "start":
                        // As the activity manager's `am start` does: a screen of the manifest by its class, with string extras
                        Intent intent = new Intent().setClassName(pkg, arg[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        for (String extra : arg.length > 1 ? arg[1].split(" +") : new String[0]) {
                            // Splits each extra at its first "=": a=1=2 gives a the value "1=2",
                            // and a bare key gets "".
                            intent.putExtra(extra.split("=", 2)[0], extra.contains("=") ? extra.split("=", 2)[1] : "");
                        }
                        // No caller and code -1, so nothing waits for its result.
                        start(new IntentForResult(intent, -1), null);
                        break;
                    case "open": open(rest.isEmpty() ? null : rest); break;
                    case "shot": shot(top, rest.isEmpty() ? "target/screen.png" : rest); break;
                    case "back":
                        // With the camera open, back cancels it and the opener gets
                        // RESULT_CANCELED; otherwise a showing dialog takes the key before the
                        // screen.
                        if (camera != null) fromCamera(Activity.RESULT_CANCELED, null);
                        else if (dialog(top) != null) dialog(top).onBackPressed(); // a dialog takes the key first
                        else top.onBackPressed();
                        break;
                    case "quit": return;
                    // Any unknown word, and an empty line too, prints the command list.
                    default: System.out.println("commands: tree | click ID [N] | hold ID MS | type ID TEXT | swipe PAGER | popup TITLE | back"
                            + " | shot [FILE] | airplane|wifi|data on|off | wait MINUTES | push TITLE BODY | notification | scan TEXT"
                            + " | photo | web URL | start CLASS [KEY=VALUE ...] | open [LINK] | quit");
                }
                // Every command, including failed ones and the help, is followed by settle.
                settle();
            }
        }

        /** Runs the main looper (and the clock) until no screen starts or finishes for a while. */
        private void settle() throws Exception {
            // At most 120 rounds of 500 ms of clock, 60 s in all. It stops after 6 rounds in a row
            // without a screen starting or ending, so at least 3 s of clock pass.
            for (int quiet = 0, i = 0; quiet < 6 && i < 120; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // Each round feeds a fix, then runs the services and alarms that the advanced
                // clock made due.
                locate();
                runServices();
                fireAlarms();
                // Real time for background threads, whose results the following idle runs.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                if (!stack.isEmpty()) draw(stack.peek().controller.get()); // a frame: the screen's animations (drawers, pagers) move on
                // Only screens starting or ending count as change; toasts and notifications do not
                // keep the loop going.
                boolean changed = false;
                while (startScreens()) changed = true; // a screen may start another as it opens
                // Runs after all starts, so a screen that finished as it opened also goes in this
                // round.
                changed |= endScreens();
                String toast = ShadowToast.getTextOfLatestToast();
                // The same text twice in a row prints once.
                if (toast != null && !toast.equals(lastToast)) System.out.println("toast: " + (lastToast = toast));
                for (StatusBarNotification posted : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getActiveNotifications()) {
                    // add returns false for a notification already printed.
                    if (!notified.add(posted.getNotification())) continue;
                    latest = posted;
                    System.out.println("notification: " + posted.getNotification().extras.get(Notification.EXTRA_TITLE)
                            + " / " + posted.getNotification().extras.get(Notification.EXTRA_TEXT));
                }
                // Behind the camera no screen shows, so none is printed.
                Activity top = stack.isEmpty() || camera != null ? null : stack.peek().controller.get();
                // Prints only on change; shown keeps what was last printed.
                if (top != shown && camera == null) System.out.println(top == null ? "(app closed)" : "> " + top.getClass().getName());
                shown = top;
                quiet = changed ? 0 : quiet + 1;
            }
        }

        /** The device's GPS: a new fix each time, so every listener gets it. */
        private void locate() {
            // The same coordinates as Redeem's LAT and LNG; times from the current clocks make
            // each round's fix a new one.
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(19.4326);
            fix.setLongitude(-99.1332);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        }

        /** Android's part: runs the services the app starts and ends those it stops. */
        private void runServices() throws Exception {
            Intent intent;
            // Drains every start since the last round; a class is created once, and each start
            // reaches onStartCommand with startId 1.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                }
                services.get(name).withIntent(intent).startCommand(0, 1);
            }
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
                // A stop destroys and forgets the instance, so a later start creates a new one.
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                if (service != null) service.destroy();
            }
        }

        /** The alarms that fall due fire; those set on the wall clock count the time the start let pass. */
        private void fireAlarms() {
            AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
            for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                // RTC alarms are measured against the wall clock plus waited, and the others
                // against the elapsed clock that the looper advances.
                boolean wall = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
                // For example, an RTC alarm set 10 minutes ahead fires in the settle after wait
                // 10, as waited then adds 600,000 ms.
                if (alarm.getTriggerAtMs() <= (wall ? System.currentTimeMillis() + waited : SystemClock.elapsedRealtime())) {
                    shadowOf(alarms).fireAlarm(alarm);
                }
            }
        }

        /** The radios as set (airplane mode, Wi-Fi, mobile data), as the settings and connectivity services tell them. */
        private void network() {
            Application app = RuntimeEnvironment.getApplication();
            Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, airplane ? 1 : 0);
            Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, airplane ? 1 : 0); // Android reads it there too
            shadowOf(app.getSystemService(TelephonyManager.class)).setDataEnabled(data);
            app.getSystemService(WifiManager.class).setWifiEnabled(wifi);
            // Airplane mode takes both networks down, whatever wifi and data say.
            NetworkInfo wifiNetwork = network(ConnectivityManager.TYPE_WIFI, wifi && !airplane);
            NetworkInfo mobileNetwork = network(ConnectivityManager.TYPE_MOBILE, data && !airplane);
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiNetwork);
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileNetwork);
            // Wi-Fi wins as the active network, then mobile; with neither up, as with airplane on,
            // there is none.
            shadowOf(connectivity).setActiveNetworkInfo(wifiNetwork.isConnected() ? wifiNetwork : mobileNetwork.isConnected() ? mobileNetwork : null);
        }

        private static NetworkInfo network(int type, boolean up) {
            // Always marked available, subtype 0; only the state follows up.
            return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }

        /** The user opens the app again: its screens end, and the launcher (or a tapped link, a VIEW intent) starts it. */
        private void open(String link) throws Exception {
            while (!stack.isEmpty()) end(stack.peek(), false);
            // Every screen has ended without results or restarts; a link opens as a browsable VIEW
            // intent in a new task.
            Intent intent = link == null
                    ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            start(new IntentForResult(intent, -1), null);
        }

        /** The screens the app started since the last look, in the order it started them, over the screen on top. */
        private boolean startScreens() throws Exception {
            List<IntentForResult> started = new ArrayList<>();
            // Reads through the newest screen. Each polled intent goes to the front, so the list
            // ends in the reverse of the poll order.
            for (IntentForResult next; any != null && (next = shadowOf(any).getNextStartedActivityForResult()) != null; ) started.add(0, next);
            // All of them share the top at this moment as caller, even though each start pushes a
            // new top.
            Activity caller = stack.isEmpty() ? null : stack.peek().controller.get();
            for (IntentForResult next : started) start(next, caller);
            return !started.isEmpty();
        }

        /** Opens the screen of the manifest that the intent names or resolves to; the one below pauses and stops. */
        private void start(IntentForResult request, Activity caller) throws Exception {
            // A copy, so setting the class below leaves the recorded request as it was.
            Intent intent = new Intent(request.intent);
            // Image capture opens no screen of the app: the top stops, and the request waits for
            // photo or back.
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && !stack.isEmpty()) {
                if (!stack.peek().stopped) stack.peek().controller.pause().stop();
                stack.peek().stopped = true;
                camera = request;
                System.out.println("> the camera");
                return;
            }
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            // Nothing in the package manager resolves it, such as another app's screen, so the
            // intent is only printed.
            if (target == null) { System.out.println("(intent " + intent + ")"); return; }
            String name = target.activityInfo.name;
            intent.setClassName(target.activityInfo.packageName, name);
            // The task cleared, or the screens down to (and with) one of the same class
            boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            // CLEAR_TOP acts only when a screen of the target class is on the stack.
            boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    && stack.stream().anyMatch(s -> s.controller.get().getClass().getName().equals(name));
            // Ends screens from the top: with C over B over A and CLEAR_TOP to B, C ends, then B,
            // whose class match stops the loop, and the new B lands on A. CLEAR_TASK ends them
            // all.
            while (!stack.isEmpty() && (clearTask || clearTop)) {
                clearTop = !stack.peek().controller.get().getClass().getName().equals(name);
                end(stack.peek(), false);
            }
            // The screen below pauses before the new one is set up and stops after it; stopped
            // keeps either from running twice.
            Screen below = stack.peek();
            if (below != null && !below.stopped) below.controller.pause();
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            stack.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), caller, request));
            // The newest screen, whose started intents startScreens reads next.
            any = stack.peek().controller.get();
            if (below != null && !below.stopped) below.controller.stop();
            if (below != null) below.stopped = true;
        }

        /** Removes the screens that finished; when the top one goes, the one below restarts with its result. */
        private boolean endScreens() {
            boolean changed = false;
            // Iterates a copy, since end removes from the stack; any screen that is finishing
            // ends, not only the top.
            for (Screen s : new ArrayList<>(stack)) {
                if (s.controller.get().isFinishing()) { end(s, true); changed = true; }
            }
            return changed;
        }

        /** Ends a screen; the top one's end brings back the one below (with the result it asked for, when back is true). */
        private void end(Screen s, boolean back) {
            // Read before removal: only the top's end brings another screen forward.
            boolean top = s == stack.peek();
            stack.remove(s);
            if (!s.stopped) s.controller.pause();
            Screen next = stack.peek();
            // The screen below comes back only on a back or finish end, and not when it is
            // finishing too.
            if (top && back && next != null && !next.controller.get().isFinishing()) {
                next.controller.restart();
                // A result reaches it only for a request code of 0 or more made by that very
                // screen.
                if (s.request.requestCode >= 0 && s.caller == next.controller.get()) {
                    shadowOf(next.controller.get()).receiveResult(s.request.intent, shadowOf(s.controller.get()).getResultCode(), shadowOf(s.controller.get()).getResultIntent());
                }
                next.controller.resume();
                next.stopped = false;
            }
            // The leaving screen stops after the one below resumed, then is destroyed.
            if (!s.stopped) s.controller.stop();
            s.controller.destroy();
        }

        /** The camera app returns to the screen that opened it. */
        private void fromCamera(int resultCode, Intent data) {
            // The top is the screen that opened the camera, stopped in start; it restarts, gets
            // the result for the capture intent, then resumes.
            Screen caller = stack.peek();
            caller.controller.restart();
            shadowOf(caller.controller.get()).receiveResult(camera.intent, resultCode, data);
            caller.controller.resume();
            caller.stopped = false;
            camera = null;
        }

        /** A finger on the view: the nearest view that takes clicks gets it, a row of a list or grid its item click. */
        private static void tap(View v) {
            for (View target = v; target != null; ) {
                // The first clickable view from the touched one up towards the root takes the
                // click.
                if (target.isClickable()) { target.performClick(); return; }
                ViewParent parent = target.getParent();
                if (parent instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    // A row of an AdapterView gets an item click with its position and that
                    // position's id.
                    int position = list.getPositionForView(target);
                    list.performItemClick(target, position, list.getItemIdAtPosition(position));
                    return;
                }
                if (parent instanceof RecyclerView) return; // a row that takes no clicks: the list only scrolls
                target = parent instanceof View ? (View) parent : null;
            }
        }

        /** Press, let the time pass, release. */
        private static void hold(View v, long millis) {
            long down = SystemClock.uptimeMillis();
            // The centre of the view, in its own coordinates.
            float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
            // A view that does not take the press gets no release.
            if (!v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))) return;
            // The clock runs on between press and release, so delayed long-press work can fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        }

        /** The dialog showing over the screen, if any. */
        private static Dialog dialog(Activity top) {
            // Only the most recently shown dialog is considered.
            Dialog dialog = ShadowDialog.getLatestDialog();
            Context owner = dialog != null ? dialog.getContext() : null;
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            // Wrappers are peeled down to an Activity; the dialog counts when it shows and belongs
            // to the top screen or to no activity at all.
            return dialog != null && dialog.isShowing() && (owner == top || !(owner instanceof Activity)) ? dialog : null;
        }

        private static PopupMenu popup() {
            // The latest popup menu, and only while it shows.
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            return popup != null && shadowOf(popup).isShowing() ? popup : null;
        }

        /** The nth view with that id on screen or its dialog (a pager holds one per page); n 0: the first on screen, else the first. */
        private static View find(Activity top, String name, int n) {
            // A name resolves as an id of the app's package first, then of the platform.
            int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
            if (id == 0) id = top.getResources().getIdentifier(name, "id", "android"); // a dialog's button1, button2
            Dialog dialog = dialog(top); // a dialog covers the screen below it
            // With a dialog showing, only its views are searched.
            View root = dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
            View first = null;
            int shown = 0;
            for (View v : views(root)) {
                if (v.getId() != id) continue;
                // With n 2 and matches shown, hidden, shown, the third view returns; with n 0 the
                // first shown one returns.
                if (v.isShown() && (n == 0 || ++shown == n)) return v;
                if (first == null && n == 0) first = v;
            }
            // n 0 falls back to the first match even if hidden; n above 0 with too few shown
            // matches gives null.
            return first;
        }

        private static <T extends View> T find(Activity top, Class<T> type) {
            // Searches the screen's own views only, not a dialog, and returns the first shown one.
            for (View v : views(top.getWindow().getDecorView())) {
                if (type.isInstance(v) && v.isShown()) return type.cast(v);
            }
            return null;
        }

        /** The views under root, breadth first; of a pager's pages, only the one on screen. */
        private static List<View> views(View root) {
            List<View> all = new ArrayList<>();
            Deque<View> views = new ArrayDeque<>(Collections.singleton(root));
            while (!views.isEmpty()) {
                View v = views.poll();
                all.add(v);
                if (!(v instanceof ViewGroup)) continue;
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View child = ((ViewGroup) v).getChildAt(i);
                    // Pages sit side by side, so only the child whose left equals the current item
                    // times the width is on screen: item 1 of a 720 px pager sits at 720.
                    if (!(v instanceof ViewPager) || child.getLeft() == ((ViewPager) v).getCurrentItem() * v.getWidth()) views.add(child);
                }
            }
            return all;
        }

        private static void dump(View v, String indent) {
            // Ids above 0 print as #name when the resources know them.
            String id = v.getId() > 0 ? safeName(v) : "";
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            String checked = v instanceof CompoundButton ? ((CompoundButton) v).isChecked() ? " [on]" : " [off]" : "";
            String hidden = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
            System.out.println(indent + v.getClass().getSimpleName() + id + text + checked + hidden);
            // A hidden group's children are left out.
            if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }

        private static String safeName(View v) {
            // Ids the resources do not name print as nothing.
            try { return " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return ""; }
        }

        /** The screen, with the dialog showing over it (and the dim behind the dialog), as the display draws it. */
        private static Bitmap draw(Activity a) {
            View root = a.getWindow().getDecorView();
            // At least 1 by 1, as a bitmap of width or height 0 cannot be made before layout.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            Dialog dialog = dialog(a);
            if (dialog != null) {
                View window = dialog.getWindow().getDecorView();
                // The dim goes over the whole screen, then the dialog's window is drawn centred on
                // it.
                canvas.drawColor(Color.argb(150, 0, 0, 0));
                canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            return bitmap;
        }

        private static void shot(Activity a, String file) throws Exception {
            Bitmap bitmap = draw(a);
            File out = new File(file).getAbsoluteFile();
            // Creates the folders of the target path first.
            out.getParentFile().mkdirs();
            // PNG is lossless, so the quality 100 has no effect.
            try (FileOutputStream os = new FileOutputStream(out)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, os); }
            System.out.println("wrote " + out);
        }
    }
}
