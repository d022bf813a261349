/*
 * Shows a message or string resource as a long toast, doing nothing when the context is null or
 * the message is null.
 */
package com.syreno.nextinit.helpers;

import android.content.Context;
import android.widget.Toast;

public class AlertHelper {

    public static void showAlert(Context c, CharSequence message) {
        if (message != null && c != null) {
            Toast.makeText(c, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showAlert(Context c, int id) {
        if (c != null) {
            showAlert(c, c.getString(id));
        }
    }
}
