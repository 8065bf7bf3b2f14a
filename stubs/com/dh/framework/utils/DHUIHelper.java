/*
 * Stand-in for the publisher SDK's UI helper: a toast, and a dialog for a failed connection.
 */
package com.dh.framework.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class DHUIHelper {
    public static void ShowToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showConnectionFailed(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("Connection failed")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
