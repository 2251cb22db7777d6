/*
 * Shows a long-duration toast with the given message in the given context.
 */
package com.solravo.publifon3.utils;

import android.content.Context;
import android.widget.Toast;

public class Notifications {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
