/*
 * Dismisses the dialog for any button it is attached to, whatever the which value is.
 */
package com.obnelix.dailysuccess;

import android.content.DialogInterface;

/**
 * The Ok button of a message dialog: closes it.
 */
public class MessageDialogListener implements DialogInterface.OnClickListener {
    public MessageDialogListener(BaseActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
