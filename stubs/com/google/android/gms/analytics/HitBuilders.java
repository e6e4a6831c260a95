/*
 * Only the hit type is set; the real builders' category and action setters are absent.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the builders of Analytics hits.
 */
public class HitBuilders {
    /**
     * Stand-in for the builder of a screen-view hit.
     */
    public static class ScreenViewBuilder {
        /** The hit's fields. */
        public Map<String, String> build() {
            Map<String, String> fields = new HashMap<>();
            fields.put("&t", "screenview");
            return fields;
        }
    }

    /**
     * Stand-in for the builder of an event hit.
     */
    public static class EventBuilder {
        private final Map<String, String> fields = new HashMap<>(Map.of("&t", "event"));

        /** Sets a field of the hit. */
        public EventBuilder set(String name, String value) {
            fields.put(name, value);
            return this;
        }

        /** The hit's fields. */
        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }
}
