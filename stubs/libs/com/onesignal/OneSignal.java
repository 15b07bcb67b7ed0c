// Plain stand-in for OneSignal's push SDK (com.onesignal), which no registry serves (and needs its
// service): no push; the player id is a random UUID made once per install and kept in the
// SharedPreferences of the context given to startInit; tags go to the log.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public final class OneSignal {

    private static final String TAG = "OneSignal";
    private static final String PREFS = "OneSignal";
    private static final String KEY_PLAYER_ID = "player_id";

    private static Context context;

    private OneSignal() {
    }

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static Builder startInit(Context context) {
        OneSignal.context = context;
        return new Builder();
    }

    /**
     * Hands the kept player id (no registration id) to the handler on the main thread.
     */
    public static void idsAvailable(IdsAvailableHandler handler) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String playerId = prefs.getString(KEY_PLAYER_ID, null);
        if (playerId == null) {
            playerId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_PLAYER_ID, playerId).apply();
        }
        final String userId = playerId;
        new Handler(Looper.getMainLooper()).post(() -> handler.idsAvailable(userId, null));
    }

    public static void sendTag(String key, String value) {
        Log.i(TAG, "sendTag: " + key + "=" + value);
    }

    public static class Builder {

        private Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
            Log.i(TAG, "init");
        }
    }
}
