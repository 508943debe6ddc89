/*
 * Dialog fragment showing a message and two buttons; only the positive button has a listener.
 * setContent must be called before the dialog is created, because onCreateDialog reads the fields
 * once.
 */
package com.elvivio.zjt.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elvivio.zjt.R;

/**
 * Tells why a permission is needed; confirm goes on to the listener, cancel just closes.
 */
public class TipPermissionsDialog extends DialogFragment {
    private String content;
    private String confirmText;
    private String cancelText;
    private setOnItemClickListener listener;

    public interface setOnItemClickListener {
        void confirmClick();
    }

    public void setOnItemClickListener(setOnItemClickListener listener) {
        this.listener = listener;
    }

    /** Empty button texts keep the default confirm and cancel texts. */
    public void setContent(String content, String confirmText, String cancelText) {
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(content)
                .setPositiveButton(confirmText == null || confirmText.isEmpty() ? getString(R.string.rc_confirm) : confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener, confirm only dismisses the dialog.
                        if (listener != null) {
                            listener.confirmClick();
                        }
                    }
                })
                .setNegativeButton(cancelText == null || cancelText.isEmpty() ? getString(R.string.rc_cancel) : cancelText, null)
                .create();
    }
}
