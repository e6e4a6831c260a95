/*
 * Loads the older ad settings from MyApp. Both ad kinds are on exactly when the user lacks Plus.
 * euaAccepted reads AgreementKey and is false when it is unset. init only calls load, so either
 * one can be used.
 */
package com.obnelix.dailysuccess;

import com.google.android.gms.ads.AdSize;

/**
 * The older ad settings: ads are for users without Plus. No ad is ever served (the ads stand-in).
 * Beside them, the screens' theme (themeId, themeIndex: one value, the default, as nothing stores
 * another) and whether the agreement is accepted ("AgreementKey", which the tour reads too).
 */
public class AdConfig {
    public boolean bannerEnabled;
    public boolean interstitialEnabled;
    public AdSize adSize = AdSize.SMART_BANNER;
    public int themeId;
    public int themeIndex;
    public boolean euaAccepted;

    public void load() {
        // One negation feeds both flags, so after load they are always equal.
        bannerEnabled = interstitialEnabled = !MyApp.hasPlus();
        euaAccepted = MyApp.getBooleanPreference("AgreementKey", false);
    }

    public void init() {
        load();
    }
}
