// Stand-in for Alibaba mobile analytics (com.alibaba.sdk.android.man.MANTracker), written from the app's callers.
package com.alibaba.sdk.android.man;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps a copy of every hit sent, in order. */
public class MANTracker {
    private final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

    MANTracker() {
    }

    public synchronized void send(Map<String, String> hit) {
        sent.add(new HashMap<String, String>(hit));
    }

    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(sent));
    }
}
