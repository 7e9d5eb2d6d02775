/* Stand-in for the Yandex Metrica SDK (com.yandex.metrica), not the real SDK: only the members this app calls; reported events are kept in memory for tests. */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class YandexMetrica {
    public static final List<Event> reportedEvents = Collections.synchronizedList(new ArrayList<>());

    private YandexMetrica() {
    }

    /**
     * Empty here, as is auto-tracking below; the real calls start the SDK and track activities.
     */
    public static void activate(Context context, YandexMetricaConfig config) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void reportEvent(String eventName) {
        reportedEvents.add(new Event(eventName, Collections.emptyMap()));
    }

    public static void reportEvent(String eventName, Map<String, ?> attributes) {
        Map<String, Object> params = attributes == null ? Collections.emptyMap() : new HashMap<String, Object>(attributes);
        reportedEvents.add(new Event(eventName, Collections.unmodifiableMap(params)));
    }

    public static final class Event {
        public final String name;
        public final Map<String, Object> params;

        Event(String name, Map<String, Object> params) {
            this.name = name;
            this.params = params;
        }
    }
}
