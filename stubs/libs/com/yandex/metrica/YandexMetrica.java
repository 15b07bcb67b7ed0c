// Plain stand-in for AppMetrica's YandexMetrica (com.yandex.android:mobmetricalib): sends nothing,
// writes activation and events to the log.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class YandexMetrica {

    private static final String TAG = "YandexMetrica";

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i(TAG, "activate: " + config.apiKey);
    }

    /**
     * Registers no activity callbacks here, so no sessions are tracked, unlike AppMetrica.
     */
    public static void enableActivityAutoTracking(Application application) {
        Log.i(TAG, "enableActivityAutoTracking");
    }

    public static void reportEvent(String eventName) {
        Log.i(TAG, "reportEvent: " + eventName);
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        Log.i(TAG, "reportEvent: " + eventName + " " + attributes);
    }
}
