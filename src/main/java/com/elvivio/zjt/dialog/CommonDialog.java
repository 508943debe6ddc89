/*
 * Confirm/cancel dialog fragment whose Builder writes straight into one CommonDialog's fields
 * before it is shown. onCreateDialog builds an AlertDialog from those fields. Both buttons go
 * through one click listener, which tells them apart by the button constant and passes the pressed
 * view and the fragment's arguments bundle. The Builder's values are held in plain fields, not in
 * the arguments bundle.
 */
package com.elvivio.zjt.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A message with a confirm and a cancel button, built with its Builder.
 */
public class CommonDialog extends DialogFragment {
    private String contentMessage;
    /**
     * String resource ids, handed to setPositiveButton and setNegativeButton as ids rather than as
     * text.
     */
    private int positiveText;
    private int negativeText;
    private OnDialogButtonClickListener listener;

    public interface OnDialogButtonClickListener {
        void onPositiveClick(View view, Bundle bundle);

        void onNegativeClick(View view, Bundle bundle);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // One listener serves both buttons; which is BUTTON_POSITIVE or BUTTON_NEGATIVE.
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener, a click only closes the dialog, because AlertDialog dismisses
                // itself after the button callback.
                if (listener == null) {
                    return;
                }
                View button = ((AlertDialog) dialog).getButton(which);
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // getArguments is null unless arguments were set on this fragment.
                    listener.onPositiveClick(button, getArguments());
                } else {
                    listener.onNegativeClick(button, getArguments());
                }
            }
        };
        return new AlertDialog.Builder(requireContext())
                .setMessage(contentMessage)
                .setPositiveButton(positiveText, click)
                .setNegativeButton(negativeText, click)
                .create();
    }

    public static class Builder {
        /**
         * The Builder fills this single instance, and build returns the same object every time it
         * is called.
         */
        private final CommonDialog dialog = new CommonDialog();

        public Builder setContentMessage(String contentMessage) {
            dialog.contentMessage = contentMessage;
            return this;
        }

        public Builder setButtonText(int positiveText, int negativeText) {
            dialog.positiveText = positiveText;
            dialog.negativeText = negativeText;
            return this;
        }

        public Builder setDialogButtonClickListener(OnDialogButtonClickListener listener) {
            dialog.listener = listener;
            return this;
        }

        public CommonDialog build() {
            return dialog;
        }
    }
}
