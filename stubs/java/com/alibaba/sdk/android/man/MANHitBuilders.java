// Stand-in for Alibaba mobile analytics (com.alibaba.sdk.android.man.MANHitBuilders), written from the app's callers.
package com.alibaba.sdk.android.man;

import java.util.HashMap;
import java.util.Map;

public final class MANHitBuilders {
    /** Key of the event label in a built hit. */
    public static final String KEY_EVENT_LABEL = "eventLabel";
    /** Key of the event page in a built hit. */
    public static final String KEY_EVENT_PAGE = "eventPage";

    private MANHitBuilders() {
    }

    /** A custom event: label, page and free properties, built into one map. */
    public static class MANCustomHitBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public MANCustomHitBuilder(String eventLabel) {
            hit.put(KEY_EVENT_LABEL, eventLabel);
        }

        public MANCustomHitBuilder setEventPage(String page) {
            hit.put(KEY_EVENT_PAGE, page);
            return this;
        }

        public MANCustomHitBuilder setProperty(String key, String value) {
            hit.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}
