/*
 * Wraps one non-cancelable Dialog showing a ProgressBar; closeDialog does nothing when the dialog
 * is already hidden.
 */
package com.elvivio.zjt.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The loading mask: a spinner that the user cannot dismiss.
 */
public class LoadDialogUtils {
    private final Dialog dialog;

    public LoadDialogUtils(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
    }

    public void showDialog() {
        dialog.show();
    }

    public void closeDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
