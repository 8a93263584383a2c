/*
 * Keeps at most one progress dialog in a static field and replaces any open one when another is
 * shown; it also offers an alert with one OK button.
 */
package com.brasanor.linked.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time; cancelling with none showing does nothing.
 */
public class Loaders {

    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String message) {
        // Dismissing the old dialog first means that back-to-back requests leave only one dialog,
        // and a single cancel then closes it.
        cancelProgressDialog();
        progressDialog = ProgressDialog.show(context, "", message);
    }

    public static void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }
}
