package com.solravo.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import backend.BackendServer;
import com.solravo.testutil.PhoneBook;

/**
 * Starts the app as a user would, inside Robolectric (which only offers a JUnit runner): main()
 * starts the backend stand-in, points the app at it (backend.url) and runs {@link Session}, whose one
 * "test" launches the manifest's launcher activity (with a link given as the first argument as its
 * data) and obeys commands from the other arguments, else from stdin:
 * tree | click ID | type ID TEXT | swipe PAGER (to the next page) | back | shot [FILE.png] | quit.
 */
public class Launch {
    public static void main(String[] args) throws Exception {
        BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 0));
        System.setProperty("backend.url", server.url());
        int first = args.length > 0 && args[0].contains("://") ? 1 : 0;
        if (first == 1) System.setProperty("launch.link", args[0]);
        String commands = String.join("\n", Arrays.copyOfRange(args, first, args.length));
        // Session runs in Robolectric's own class loader: hand it data through system properties
        System.setProperty("launch.commands", commands);
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // bitmaps as on a device (the contact picker decodes missing photos)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Session {
        private final Deque<Activity> stack = new ArrayDeque<>();
        private String lastToast;
        private final Location fix = new Location(LocationManager.GPS_PROVIDER);
        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            String pkg = app.getPackageName();
            PhoneBook.register("Ana López", "5512345678", "Beto Ruiz", "5587654321", "Carla Díaz", "5511112222");
            // The device: the user grants what the app asks for (the VPN too), mobile data is on, GPS has a fix
            ShadowVpnService.setPrepareResult(null);
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
            TelephonyManager tm = app.getSystemService(TelephonyManager.class);
            shadowOf(tm).setDataEnabled(true);
            shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
            fix.setLatitude(19.4326);
            fix.setLongitude(-99.1332);
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            String link = System.getProperty("launch.link");
            if (link != null) launch.setData(Uri.parse(link));
            start(launch);
            settle();
            String commands = System.getProperty("launch.commands", "");
            Iterator<String> in = !commands.isEmpty() ? Arrays.asList(commands.split("\n")).iterator()
                    : new BufferedReader(new InputStreamReader(System.in)).lines().iterator();
            while (!stack.isEmpty() && in.hasNext()) {
                String[] cmd = in.next().trim().split("[ :]+", 3);
                Activity top = stack.peek();
                switch (cmd[0]) {
                    case "tree":
                        dump(top.getWindow().getDecorView(), "");
                        Dialog dialog = ShadowDialog.getLatestDialog();
                        if (dialog != null && dialog.isShowing()) dump(dialog.getWindow().getDecorView(), "dialog ");
                        break;
                    case "click":
                    case "type":
                        View v = cmd.length > 1 ? find(top, cmd[1]) : null;
                        if (v == null) { System.out.println("no view " + (cmd.length > 1 ? cmd[1] : "")); break; }
                        if (cmd[0].equals("type")) ((TextView) v).setText(cmd.length > 2 ? cmd[2] : "");
                        else v.performClick();
                        break;
                    case "swipe":
                        View pager = cmd.length > 1 ? find(top, cmd[1]) : null;
                        if (pager instanceof ViewPager) ((ViewPager) pager).setCurrentItem(((ViewPager) pager).getCurrentItem() + 1);
                        else System.out.println("no pager " + (cmd.length > 1 ? cmd[1] : ""));
                        break;
                    case "shot": shot(top, cmd.length > 1 ? cmd[1] : "target/screen.png"); break;
                    case "back": top.onBackPressed(); break;
                    case "quit": return;
                    default: System.out.println("commands: tree | click ID | type ID TEXT | swipe PAGER | back | shot [FILE] | quit");
                }
                settle();
            }
        }

        /** Runs the main looper (and the clock) until no activity starts or finishes for a while. */
        private void settle() throws Exception {
            for (int quiet = 0, i = 0; quiet < 6 && i < 120; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                fix.setTime(System.currentTimeMillis());
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
                runServices();
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                boolean changed = false;
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) { start(next); changed = true; }
                while (!stack.isEmpty() && stack.peek().isFinishing()) { stack.pop(); changed = true; show(); }
                String toast = ShadowToast.getTextOfLatestToast();
                if (toast != null && !toast.equals(lastToast)) System.out.println("toast: " + (lastToast = toast));
                quiet = changed ? 0 : quiet + 1;
            }
        }

        /** Android's part: runs the services the app starts and ends those it stops. */
        private void runServices() throws Exception {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                }
                services.get(name).withIntent(intent).startCommand(0, 1);
            }
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                if (service != null) service.destroy();
            }
        }

        private void start(Intent intent) throws Exception {
            if (intent.getComponent() == null) { System.out.println("(intent " + intent + ")"); return; }
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(cls, intent).setup().get());
            show();
        }

        private void show() {
            System.out.println(stack.isEmpty() ? "(app closed)" : "> " + stack.peek().getClass().getName());
        }

        /** The view with that id on screen (a pager holds one per page), else the first one. */
        private static View find(Activity top, String name) {
            int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
            if (id == 0) id = top.getResources().getIdentifier(name, "id", "android"); // a dialog's button1, button2
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
                    ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
            View first = null;
            Deque<View> views = new ArrayDeque<>(Collections.singleton(root));
            while (!views.isEmpty()) {
                View v = views.poll();
                if (v.getId() == id && v.isShown()) return v;
                if (v.getId() == id && first == null) first = v;
                if (!(v instanceof ViewGroup)) continue;
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View child = ((ViewGroup) v).getChildAt(i);
                    // of a pager's pages, only the one on screen
                    if (!(v instanceof ViewPager) || child.getLeft() == ((ViewPager) v).getCurrentItem() * v.getWidth()) views.add(child);
                }
            }
            return first;
        }

        private static void dump(View v, String indent) {
            String id = v.getId() > 0 ? safeName(v) : "";
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            String hidden = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
            System.out.println(indent + v.getClass().getSimpleName() + id + text + hidden);
            if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }

        private static String safeName(View v) {
            try { return " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return ""; }
        }

        private static void shot(Activity a, String file) throws Exception {
            View root = a.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File(file).getAbsoluteFile();
            out.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(out)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, os); }
            System.out.println("wrote " + out);
        }
    }
}
