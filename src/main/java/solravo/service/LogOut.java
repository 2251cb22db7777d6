/*
 * Construct with the current activity and call startLogout(type). That sends an
 * UnlinkCouponRequest whose reply arrives in unlinkProcessResult, which decides whether a
 * suspension is still pending, resets the "com.solravo" preferences and relaunches coupon entry.
 * Each instance serves one logout, since the activity is finished at the end.
 */
package solravo.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.solravo.InsertCodeActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import solravo.Utils.ObjectSerializer;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;

/**
 * Ends the linked coupon: sends the suspend or expire request, then clears the stored coupon the
 * way InsertCodeActivity.unlinkUserFromCoupon does and returns to coupon entry. A suspension the
 * reply does not confirm is left to coupon entry's poll (suspendPendingCoupon), which sends it
 * again with the stored reply and tokens.
 */
public class LogOut implements UnlinkCouponRequest.OnRequestResult {

    private static final String TAG = "LogOut";
    /**
     * Held until the reply arrives, then used to start coupon entry and finished.
     */
    private Activity activity;
    private SharedPreferences sharedPreferences;

    public LogOut(Activity activity) {
        this.activity = activity;
        this.sharedPreferences = activity.getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
    }

    public void startLogout(UnlinkCouponRequest.Type type) {
        // Read here only to find the username. The callback reads jsonResponse again before it is
        // cleared.
        RedeemedCouponModel couponObject = Utils.getCouponObject(sharedPreferences.getString("jsonResponse", ""));
        // A voice-only coupon stores no VPN data: the coupon code names it instead.
        String username = couponObject.getDataVPN() != null ? couponObject.getDataVPN().getUsername()
                : sharedPreferences.getString("couponCode", "");

        // Missing tokens are sent as "".
        UnlinkCouponRequest unlinkCouponRequest = new UnlinkCouponRequest(username,
                sharedPreferences.getString("deviceToken", ""),
                sharedPreferences.getString("apiToken", ""),
                type);
        // The delegate is set before execute so the reply has a target.
        unlinkCouponRequest.delegate = this;

        String baseUrl = type == UnlinkCouponRequest.Type.expire ? Utils.EXPIRE_BASE_URL : Utils.SUSPEND_BASE_URL;
        // The username is appended to the chosen base, e.g. "u1" gives SUSPEND_BASE_URL + "u1".
        unlinkCouponRequest.execute(baseUrl + username);
    }

    /**
     * The local unlink also drops the active-coupon flag that SplashActivity reads, which the
     * expiry callers leave set. The poll names the coupon by its VPN username, which a voice
     * coupon has not.
     */
    @Override
    public void unlinkProcessResult(String output, UnlinkCouponRequest.Type type) {
        Log.d(TAG, "Unlink " + type + " reply length: " + output.length());
        // Must be computed before unlinkUserFromCoupon, which blanks jsonResponse when not
        // pending. An expiry, a confirmed suspension or a coupon without VPN data is never
        // pending.
        boolean pending = type == UnlinkCouponRequest.Type.suspend && !confirmed(output)
                && Utils.getCouponObject(sharedPreferences.getString("jsonResponse", "")).getDataVPN() != null;
        // The message is stored as expiredTime for coupon entry to show.
        unlinkUserFromCoupon(type == UnlinkCouponRequest.Type.expire ? "expiró" : "se suspendió", pending);

        Intent intent = new Intent(activity, InsertCodeActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to the linked
        // screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** A true status, as InsertCodeActivity.parseJSON reads it. */
    private static boolean confirmed(String output) {
        try {
            // getString returns a JSON true as "true", and Boolean.valueOf ignores case, so both
            // true and "True" confirm. A body that is not JSON, or lacks status, gives false.
            return Boolean.valueOf(new JSONObject(output).getString("status"));
        } catch (JSONException e) {
            return false;
        }
    }

    private void unlinkUserFromCoupon(String message, boolean pending) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The flag coupon entry's poll checks before resending the suspension.
        editor.putBoolean("isWaitingForSuspension", pending);
        editor.putBoolean("isUserNotifiedOfCouponExpiration", false);
        editor.putBoolean("isSwitchChecked", false);
        editor.putString("expiredTime", message);
        editor.putBoolean("hasAPIExpiration", true);
        editor.putBoolean("isLinked", false);
        editor.putString("couponCode", "");
        editor.putString("username", "");
        editor.putString("password", "");
        editor.putString("couponDateAndTimeRedemption", "");
        editor.putString("couponExpireDate", "");
        // A pending suspension keeps deviceToken and jsonResponse, since the poll resends them.
        if (!pending) {
            editor.putString("deviceToken", "");
            editor.putString("jsonResponse", "");
        }
        editor.putBoolean("couponIsActivated", false);
        editor.putBoolean("saveCertificateLock", false);
        editor.putBoolean("couponState", true);
        try {
            // Replaced by a serialized empty list. On an IOException the old notifications stay.
            editor.putString("notifications", ObjectSerializer.serialize(new ArrayList<>()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // apply() updates the in-memory values at once and writes to disk later, so the activity
        // started next already sees the cleared state.
        editor.apply();
        // This flag lives in its own preferences file, so it is cleared separately from the main
        // one.
        activity.getSharedPreferences("CuponEnableDis", Context.MODE_PRIVATE).edit().putBoolean("CuponEnableDis", false).apply();
    }
}
