/*
 * On click, stores the acceptance, mirrors it in the screen's ad config and refreshes the screen.
 */
package com.obnelix.dailysuccess;

import android.view.View;

/**
 * The agreement's accept row: stores the acceptance ("AgreementKey", which AdConfig and the tour
 * read) and shows it.
 */
public class EuaAcceptClickListener implements View.OnClickListener {
    private final EUAActivity activity;

    public EuaAcceptClickListener(EUAActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The preference keeps the acceptance across runs; the adConfig field only updates the
        // copy this screen already holds.
        activity.app.putBoolean("AgreementKey", true);
        activity.adConfig.euaAccepted = true;
        activity.updateAcceptState();
    }
}
