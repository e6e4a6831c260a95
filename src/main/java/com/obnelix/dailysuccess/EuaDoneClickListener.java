/*
 * Reuses DoneClickListener's finish-on-click, typed to the agreement screen's activity.
 */
package com.obnelix.dailysuccess;

/**
 * The agreement screen's done button: closes it.
 */
public class EuaDoneClickListener extends DoneClickListener {
    public EuaDoneClickListener(EUAActivity activity) {
        super(activity);
    }
}
