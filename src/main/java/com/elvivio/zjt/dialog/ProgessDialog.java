/*
 * Plain Dialog subclass that adds nothing beyond the context constructor.
 */
package com.elvivio.zjt.dialog;

import android.app.Dialog;
import android.content.Context;

public class ProgessDialog extends Dialog {

    public ProgessDialog(Context context) {
        super(context);
    }
}
