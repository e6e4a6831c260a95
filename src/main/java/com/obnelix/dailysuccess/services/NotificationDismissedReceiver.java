/*
 * Cancels the alert when an alarm notification is dismissed, by calling cancelAlert on the Action
 * that AlarmBroadcastReceiver serialized into the delete intent; a null action does nothing.
 */
package com.obnelix.dailysuccess.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Objects;

import app.action.Action;

public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Get the intent that contains the extras we want
        Bundle bundle = Objects.requireNonNull(intent.getExtras());

        Action cachedAction = (Action) intent.getExtras().getSerializable("SerializableIntentKey");

        if (cachedAction != null)
            cachedAction.cancelAlert(context);
    }
}
