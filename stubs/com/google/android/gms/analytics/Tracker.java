/*
 * Unlike the real tracker, send only keeps the hit in hits; nothing reaches Analytics.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Analytics tracker. Hits are kept in memory, never sent: each is the hit's
 * fields with the screen last set ("&cd").
 */
public class Tracker {
    public final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    /** Sets the screen that later hits are on. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Sends a hit: it is kept. */
    public void send(Map<String, String> fields) {
        Map<String, String> hit = new HashMap<>(fields);
        if (screenName != null) hit.put("&cd", screenName);
        hits.add(hit);
    }
}
