package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the builder of a screen-view hit.
 */
public class l {
    /** The hit's fields. */
    public Map<String, String> a() {
        Map<String, String> fields = new HashMap<>();
        fields.put("&t", "screenview");
        return fields;
    }
}
