// Stand-in for SupDialogUtils (com.fingerth.supdialogutils), which no registry here serves: only
// the members this app calls. One progress dialog at a time, shown over an activity with a message.
package com.fingerth.supdialogutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public final class SYSDiaLogUtils {

    public enum SYSDiaLogType {
        IosType
    }

    private static ProgressDialog progressDialog;

    private SYSDiaLogUtils() {
    }

    public static void showProgressDialog(Activity activity, SYSDiaLogType type, String message,
                                          boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        dismissProgress();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        progressDialog = dialog;
        dialog.show();
    }

    public static void dismissProgress() {
        ProgressDialog dialog = progressDialog;
        progressDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // its window was already gone with its activity
            }
        }
    }
}
