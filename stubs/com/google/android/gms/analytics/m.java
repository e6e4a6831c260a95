package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the builder of an event hit.
 */
public class m {
    private final Map<String, String> fields = new HashMap<>(Map.of("&t", "event"));

    /** Sets a field of the hit. */
    public m a(String name, String value) {
        fields.put(name, value);
        return this;
    }

    /** The hit's fields. */
    public Map<String, String> a() {
        return new HashMap<>(fields);
    }
}
