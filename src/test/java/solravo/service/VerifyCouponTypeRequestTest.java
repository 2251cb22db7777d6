package solravo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solravo.testing.AppTestRunner;
import com.solravo.testutil.Wait;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import solravo.Utils.Utils;

@RunWith(AppTestRunner.class)
public class VerifyCouponTypeRequestTest {

    @Before
    public void reset() {
        AppTestRunner.server.reset();
    }

    private JSONObject check(String code) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        VerifyCouponTypeRequest request = new VerifyCouponTypeRequest(Utils.VERIFY_COUPON_TYPE_URL, activity);
        request.delegate = reply::set;
        request.execute(code);
        Wait.until(() -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void freeCouponIsCheckedAgainstTheBackend() throws Exception {
        JSONObject reply = check("DATOS2026");
        assertTrue(reply.getBoolean("success"));
        assertEquals("datos", reply.getString("type"));
        assertTrue(AppTestRunner.server.requests().get(0).startsWith("GET /api/coupon/check/DATOS2026"));
    }

    @Test
    public void suspendedCouponIsRefused() throws Exception {
        JSONObject reply = check("SUSPENDIDO2026");
        assertFalse(reply.getBoolean("success"));
        assertEquals("Suspendido", reply.getString("status"));
    }
}
