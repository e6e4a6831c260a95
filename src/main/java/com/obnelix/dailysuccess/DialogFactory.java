/*
 * Builds a message dialog as a fragment. create stores the caller's bundle as the fragment's
 * arguments, and onCreateDialog reads the message from them later, so the bundle must hold the
 * message key before the dialog is shown.
 */
package com.obnelix.dailysuccess;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The older screens' dialogs: the message under "StringIntentKey" with an Ok button. Dialog 16,
 * the one asked for, is the thanks for getting Plus.
 */
public class DialogFactory extends DialogFragment {
    /**
     * The arguments are set before the fragment is attached, so the framework can rebuild the same
     * dialog from this bundle after a configuration change.
     */
    public static DialogFragment create(int id, Bundle args, BaseActivity activity) {
        DialogFactory dialog = new DialogFactory();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host activity must be a BaseActivity, because the button's listener takes one; in
        // any other host this cast throws.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("StringIntentKey"))
                .setNeutralButton("Ok", new MessageDialogListener((BaseActivity) getActivity()))
                .create();
    }
}
