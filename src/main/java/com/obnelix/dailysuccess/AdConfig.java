package com.obnelix.dailysuccess;

/**
 * The older ad settings: ads are for users without Plus. No ad is ever served (the ads stand-in).
 */
public class AdConfig {
    public boolean bannerEnabled;
    public boolean interstitialEnabled;

    public void load() {
        bannerEnabled = interstitialEnabled = !MyApp.hasPlus();
    }

    public void init() {
        load();
    }
}
