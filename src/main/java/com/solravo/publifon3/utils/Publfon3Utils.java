/*
 * Static helpers shared by the coupon screens: device details (model, OS release, app version, an
 * ID), runtime-permission checks, dialogs, intents to ExtendedValidationActivity, cellular-data
 * detection, JSON built from a QRInfoModel, and reading the stored user row. The coupon path runs
 * showAlertDialog, then hasPermissions, then either the validation intent or askForPermissions
 * with request code 112. When nothing is missing, askForPermissions starts validation itself.
 * checkIfCellularDataIsEnabled writes the static mobileDataEnabled flag, which other code can read
 * afterwards. Every method is static and none keeps per-call state beyond that flag.
 */
package com.solravo.publifon3.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solravo.ConnectionWarningActivity;
import com.solravo.ExtendedValidationActivity;
import com.solravo.publifon3.models.QRInfoModel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solravo.DataBase.DataBaseHelper;
import solravo.DataBase.SaveDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class Publfon3Utils {

    private final static String TAG = "Publfon3Utils";

    /**
     * Set by checkIfCellularDataIsEnabled to the reflectively read setting, or to true when that
     * lookup fails; it is false until the first call.
     */
    public static boolean mobileDataEnabled = false;

    /**
     * Starts destinationActivity from activity, passing value under the extra key "value"; the
     * six-argument showAlertDialog uses this for its Ok button.
     */
    public static void sendToActivity(Activity activity, Class destinationActivity, String value) {
        Intent activityIntent = new Intent(activity, destinationActivity);
        activityIntent.putExtra("value", value);
        activity.startActivity(activityIntent);
    }

    /**
     * Returns true only when every entry of Constants.PERMISSIONS_NEEDED is granted, stopping at
     * the first denied one; below API 23 (M) it returns true without checking, since permissions
     * there are granted at install.
     */
    public static boolean hasPermissions(Context context) {
        int res = 0;
        //string array of permissions
        String[] permissions = Constants.PERMISSIONS_NEEDED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perms : permissions) {
                res = ContextCompat.checkSelfPermission(context, perms);
                if (!(res == PackageManager.PERMISSION_GRANTED)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Joins device model, OS release and the app's versionName with '|'; if the package lookup
     * fails the version part stays empty, giving "model|release|".
     */
    public static String getPlatform(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return Build.MODEL + '|' + Build.VERSION.RELEASE + '|' + version;
    }

    /**
     * Uses the system ANDROID_ID when present and falls back to a fresh random ID only when it is
     * null, so the fallback value differs on every call.
     */
    public static String getDeviceID(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            return getRandomDeviceId();
        } else {
            return deviceId;
        }
    }

    /**
     * Builds 16 characters, each chosen by a coin flip: either a digit 0-9 from Math.random()*10
     * truncated, or a lowercase letter from nextInt(26) added to 'a' (for example 3 gives 'd').
     */
    public static String getRandomDeviceId() {
        String result = "";
        for (int i = 0; i < 16; i++) {
            if (new Random().nextBoolean()) {
                result += String.valueOf((int) (Math.random() * 10.0));
            } else {
                result += (char) (new Random().nextInt(26) + 'a');
            }
        }

        return result;
    }

    /**
     * Ok re-checks permissions when pressed: if all are granted it opens
     * ExtendedValidationActivity with the coupon, otherwise it requests the missing ones with code
     * 112; No only dismisses.
     */
    public static void showAlertDialog(final Context context, final String couponValue) {

        new AlertDialog.Builder(context)
                .setTitle("Para validar tu cupón...")
                .setMessage("Para poder hacer uso del servicio deberás tener activada la geolocalización")
                .setCancelable(false)
                .setPositiveButton("Ok", (dialog, which) -> {
                    if (hasPermissions(context)) {
                        context.startActivity(Publfon3Utils.goToExtendedValidationActivity(couponValue, context));
                    } else  {
                        Publfon3Utils.askForPermissions(112, context, couponValue);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    public static void showAlertDialog(final Context context, final String title, final String message, final Activity activity, final Class destActivity, final String value) {

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", (dialog, which) -> {
                    sendToActivity(activity, destActivity, value);
                })
                .show();
    }

    /**
     * Both buttons only dismiss the dialog, as the retry listener has an empty body.
     */
    public static void showDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Volver a intentar", (dialog, which) -> {
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    /**
     * Carries only couponValue; the three-argument overload below also sets isQrCoupon to true and
     * passes the phone number.
     */
    public static Intent goToExtendedValidationActivity(String couponToCheck, Context context) {
        Intent intent = new Intent(context, ExtendedValidationActivity.class);
        intent.putExtra("couponValue", couponToCheck);

        return intent;
    }

    public static Intent goToExtendedValidationActivity(String couponToCheck, Context context, String number) {
        Intent intent = new Intent(context, ExtendedValidationActivity.class);
        intent.putExtra("couponValue", couponToCheck);
        intent.putExtra("isQrCoupon", true);
        intent.putExtra("phoneNumber", number);

        return intent;
    }

    /**
     * Requests only the permissions still denied, using code as the request code, so the result
     * arrives in the activity's onRequestPermissionsResult with that code. context must be an
     * Activity or the cast throws. When nothing is missing and code is 112 it goes straight to
     * validation; with any other code it then does nothing.
     */
    public static void askForPermissions(int code, Context context, String couponValue) {
        ArrayList<String> permissionsToRequest = new ArrayList<>();
        String[] permissions = Constants.PERMISSIONS_NEEDED;

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        if (!permissionsToRequest.isEmpty()) {
            // Request the missing permissions
            String[] permissionsArray = new String[permissionsToRequest.size()];
            ActivityCompat.requestPermissions((Activity) context,
                    permissionsToRequest.toArray(permissionsArray), code);

        } else if (code == 112) {
            context.startActivity(Publfon3Utils.goToExtendedValidationActivity(couponValue, context));
        }
    }

    public static void checkIfCellularDataIsEnabled(Context context) {
        // Reset first. A failed reflective lookup sets it true, as the state can't be read, and
        // starts no warning activity.
        mobileDataEnabled = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Looks the method up on the manager's runtime class; getDeclaredMethod sees only
            // methods declared by that exact class, so if it is absent there the lookup throws
            // into the catch.
            Class cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (boolean)method.invoke(cm);
            // When mobile data is off, ConnectionWarningActivity is started with
            // isCellularDataEnabled set to false; when it is on, nothing is started.
            if(!mobileDataEnabled) {
                Intent connectionWarningActivity = new Intent(context, ConnectionWarningActivity.class);
                connectionWarningActivity.putExtra("isCellularDataEnabled", false);
                context.startActivity(connectionWarningActivity);
            }
        } catch (Exception e) {
            // Some problem accessing the private API
            Log.e("Error: ", e.getMessage());
            mobileDataEnabled = true;
        }

    }

    public static String getPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    /**
     * Copies the QRInfoModel fields into a flat JSON object, storing the phone number as a string
     * and age as an Integer; on a JSONException the fields added so far are returned.
     */
    public static JSONObject createUserJSON(QRInfoModel qrInfo) {
        JSONObject data = new JSONObject();
        try {
            data.put("userID", qrInfo.getUserID());
            data.put("firstName", qrInfo.getUserNames());
            data.put("lastName", qrInfo.getUserLastNames());
            data.put("email", qrInfo.getUserEmail());
            data.put("mobileNumber", String.valueOf(qrInfo.getPhoneNumber()));
            data.put("latitude", qrInfo.getLatitude());
            data.put("longitude", qrInfo.getLongitude());
            data.put("osVersion", qrInfo.getOsVersion());
            data.put("buildVersion", qrInfo.getBuildVersion());
            data.put("modelName", qrInfo.getModelName());
            data.put("deviceID", qrInfo.getDeviceID());
            data.put("unicode", qrInfo.getUnicode());
            data.put("age", Integer.valueOf(qrInfo.getAge()));
            data.put("cp", qrInfo.getPostalCode());

            return data;
        } catch (JSONException e) {
            e.printStackTrace();
            return data;
        }
    }

    /**
     * Builds the same keys from the same QRInfoModel getters as createUserJSON.
     */
    public static JSONObject createUserJSONNutri(QRInfoModel qrInfo) {
        JSONObject data = new JSONObject();
        try {
            data.put("userID", qrInfo.getUserID());
            data.put("firstName", qrInfo.getUserNames());
            data.put("lastName", qrInfo.getUserLastNames());
            data.put("email", qrInfo.getUserEmail());
            data.put("mobileNumber", String.valueOf(qrInfo.getPhoneNumber()));
            data.put("latitude", qrInfo.getLatitude());
            data.put("longitude", qrInfo.getLongitude());
            data.put("osVersion", qrInfo.getOsVersion());
            data.put("buildVersion", qrInfo.getBuildVersion());
            data.put("modelName", qrInfo.getModelName());
            data.put("deviceID", qrInfo.getDeviceID());
            data.put("unicode", qrInfo.getUnicode());
            data.put("age", Integer.valueOf(qrInfo.getAge()));
            data.put("cp", qrInfo.getPostalCode());

            return data;
        } catch (JSONException e) {
            e.printStackTrace();
            return data;
        }
    }

    /**
     * Returns true at once when isCouponValid is set; otherwise an empty input shows a short toast
     * and returns false, and any non-empty input returns true.
     */
    public static boolean couponFieldCheck(Context context, String couponInput, boolean isCouponValid) {
        if (isCouponValid) {
            return isCouponValid;
        } else if (couponInput.isEmpty()) {
            Toast.makeText(context, "Debes introducir un cupón válido", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    public static void saveUserData(QRInfoModel qrInfoModel, Context context) {
        new SaveDatabase(qrInfoModel, context).execute();
    }

    public static QRInfoModel getUserData(Context context) {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        QRInfoModel qrInfo = new QRInfoModel();

        // Queries every column of every row in qrUserInfo, with no selection, grouping or
        // ordering.
        SQLiteDatabase database = dataBaseHelper.getReadableDatabase();
        Cursor cursor = database.query(
                "qrUserInfo",
                null,
                null
                ,null, null, null, null);

        // Each row replaces qrInfo, so only the last row is returned. An empty table returns a
        // blank QRInfoModel. Column 0 is never read, and column 4 must hold digits or Long.valueOf
        // throws; the cursor and the database are closed either way.
        try {
            while (cursor.moveToNext()) {
                qrInfo = new QRInfoModel();
                qrInfo.setUserNames(cursor.getString(1));
                qrInfo.setUserLastNames(cursor.getString(2));
                qrInfo.setUserEmail(cursor.getString(3));
                qrInfo.setPhoneNumber(Long.valueOf(cursor.getString(4)));
                qrInfo.setAge(cursor.getString(5));
                qrInfo.setPostalCode(cursor.getString(6));
            }
        } finally {
            cursor.close();
            dataBaseHelper.close();
        }

        return qrInfo;
    }

    /**
     * Case-insensitive substring test: ("Cupón ABC", "abc") gives true, and an empty keyWord
     * always matches because indexOf("") is 0. Both strings must be non-null.
     */
    public static boolean keywordCheck(String inputString, String keyWord) {
        boolean isEqual;

        if (inputString.toLowerCase().indexOf(keyWord.toLowerCase()) != -1) {
            isEqual = true;
        } else {
            isEqual = false;
        }

        Log.d(TAG, "KeywordCheck BaseWord: " + inputString);
        Log.d(TAG, "KeywordCheck KeyWord: " + keyWord);
        Log.d(TAG, "KeywordCheck Found: " + isEqual);

        return isEqual;
    }

    /**
     * Returns the text after the end of the last match: for "a?id=42" with pattern "id=", the last
     * match ends at 5, so the index becomes 4 and substring(5) gives "42".
     */
    public static String getQRValue(String inputString, String pattern) {
        Pattern regExpPattern = Pattern.compile(pattern);
        Matcher matcher = regExpPattern.matcher(inputString);

        int patternOccurrenceIndex = 0;
        while (matcher.find()) {
            patternOccurrenceIndex = matcher.end() - 1;
        }

        return inputString.substring(patternOccurrenceIndex + 1);
    }
}
