/*
 * Hands a push straight to PublifonFirebaseMessagingService by calling onMessageReceived. The test
 * then follows it to two places: the system notification the service posts and the data home's
 * notification pager. The data home is opened before the push, so its pager already exists when
 * the message arrives. @Before resets the test server, and @After clears the static
 * MainActivity.vpnSwitch set while the home was open.
 */
package solravo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.solravo.ExtendedValidationActivity.CouponType;
import com.solravo.MainActivity;
import com.solravo.MainActivityTest;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.cordova.publifon.R;

@RunWith(AppTestRunner.class)
public class PublifonFirebaseMessagingServiceTest {

    @Before
    public void reset() {
        AppTestRunner.server.reset();
    }

    @After
    public void clean() {
        MainActivity.vpnSwitch = null;
    }

    @Test
    public void pushIsNotifiedAndShownOnTheDataHome() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity activity = MainActivityTest.home("DATOS2026", CouponType.DATOS, 11);

        Robolectric.setupService(PublifonFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("Promoción", "Hoy datos gratis"));

        // The notification is looked up by id 0 only, so a post under another id fails here.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Promoción", shadowOf(notification).getContentTitle().toString());
        assertEquals("Hoy datos gratis", shadowOf(notification).getContentText().toString());
        // Without a channel the system shows it only to apps that target Android 7.1 or lower.
        assertTrue(notification.getChannelId() != null || app.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.N_MR1);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // With CLEAR_TOP, a tap brings a running data home forward and closes the activities above
        // it, rather than stacking a second home.
        assertTrue((opens.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        ViewPager notifications = activity.findViewById(R.id.notificationsViewPager);
        // The pager fills asynchronously: the wait ends at one page, and the extra 100 ms comes
        // before the page's child view is read.
        Wait.until(() -> notifications.getAdapter().getCount() == 1);
        Wait.forMillis(100);
        assertEquals("Hoy datos gratis", ((TextView) notifications.getChildAt(0).findViewById(R.id.notificationTextView)).getText().toString());
    }
}
