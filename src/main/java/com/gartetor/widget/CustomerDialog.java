/*
 * Wraps an AlertDialog.Builder in a chainable API that takes only resource ids. Each setter
 * forwards to the builder and returns this, and show builds and displays the dialog.
 */
package com.gartetor.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog with up to two buttons.
 */
public class CustomerDialog {

    private final AlertDialog.Builder builder;

    public CustomerDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public CustomerDialog setMessage(int resId) {
        builder.setMessage(resId);
        return this;
    }

    public CustomerDialog setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(resId, listener);
        return this;
    }

    public CustomerDialog setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(resId, listener);
        return this;
    }

    public void show() {
        // Each call builds a new dialog from the same settings. The dialog is not returned, so
        // callers cannot dismiss it through this class.
        builder.show();
    }
}
