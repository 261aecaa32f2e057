// Stand-in for Google Analytics v4's com.google.android.gms.analytics.Tracker: keeps every hit it is given,
// merged with the fields set on the tracker (set, setScreenName), in the public list hits.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();

    /** Every hit sent, in order, as the field map it went out with. */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<>());

    Tracker() {}

    public synchronized void set(String key, String value) {
        if (value == null)
            fields.remove(key);
        else
            fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        hits.add(hit);
    }
}
