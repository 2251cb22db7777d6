/*
 * Exercises the screen whose test button connects the VPN profile that a data coupon stored. Each
 * connecting test first uses MainActivityTest's home helpers to redeem a data coupon and flip the
 * switch, which saves the profile under Utils.CONST_UUID. The test screen's button then asks for
 * VPN consent with request code 70, and the helper answers with RESULT_OK. The @After step stops
 * the VPN and clears the static switch, so the next test starts disconnected.
 */
package com.solravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.solravo.ExtendedValidationActivity.CouponType;
import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Redeem;
import com.solravo.testutil.Wait;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import de.blinkt.publifon_datos.VpnProfile;
import de.blinkt.publifon_datos.core.OpenVPNStatusService;
import de.blinkt.publifon_datos.core.ProfileManager;
import de.blinkt.publifon_datos.core.VPNLaunchHelper;
import de.blinkt.publifon_datos.core.VpnStatus;
import io.cordova.publifon.R;
import solravo.Utils.Utils;

@RunWith(AppTestRunner.class)
public class ForTestingActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        AppTestRunner.server.reset();
    }

    @After
    public void disconnect() {
        VPNLaunchHelper.stopOpenVpn();
        MainActivity.vpnSwitch = null;
    }

    /** The data home's switch stores the coupon's profile; then the test screen's button, with VPN consent granted. */
    private VpnProfile testButton(boolean passwordStored) {
        MainActivity main = MainActivityTest.home("DATOS2026", CouponType.DATOS, 11);
        MainActivityTest.switchOn(main);
        MainActivity.vpnSwitch.performClick();
        VpnProfile profile = ProfileManager.get(app, Utils.CONST_UUID.toString());
        if (!passwordStored) profile.mPassword = null; // kept without its password: the prompt path

        ForTestingActivity activity = Robolectric.buildActivity(ForTestingActivity.class).setup().get();
        activity.findViewById(R.id.testingButton).performClick();
        ShadowActivity.IntentForResult started;
        // Other activities may start before the consent request, so results are skipped until
        // request code 70 appears; if none appears, the loop ends in a NullPointerException.
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started.requestCode != 70);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        return profile;
    }

    @Test
    public void testButtonWithoutAStoredProfileStartsNothing() throws Exception {
        // set(null, null) only works on a static field, so clearing instance drops the profile
        // store that is cached across tests.
        Field store = ProfileManager.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null); // no profile stored yet
        // The coupon is redeemed but no switch is flipped, so nothing is stored for the button to
        // start.
        Redeem.success("DATOS2026", CouponType.DATOS, 11, "cupon", true);
        ForTestingActivity activity = Robolectric.buildActivity(ForTestingActivity.class).setup().get();
        activity.findViewById(R.id.testingButton).performClick();
        assertFalse(VpnStatus.isVPNActive());
    }

    @Test
    public void testButtonConnectsTheStoredProfile() {
        VpnProfile profile = testButton(true);
        assertTrue(VpnStatus.isVPNActive());
        // The connected profile uses the coupon code as its username.
        assertEquals("DATOS2026", profile.mUsername);
    }

    @Test
    public void profileWithoutPasswordGetsTheTestCredentialsThroughTheStatusService() {
        // Routes bindService for OpenVPNStatusService to an instance set up here, so the
        // credential request sent through that service is answered.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVPNStatusService.class),
                Robolectric.setupService(OpenVPNStatusService.class).onBind(null));
        VpnProfile profile = testButton(false);
        // The connection comes up asynchronously after the credentials arrive, so the test polls
        // instead of asserting at once.
        Wait.until(VpnStatus::isVPNActive);
        assertEquals("VPN_USERNAME_PLACEHOLDER", profile.mUsername);
        // The username is filled in while the password stays null.
        assertNull(profile.mPassword);
    }
}
