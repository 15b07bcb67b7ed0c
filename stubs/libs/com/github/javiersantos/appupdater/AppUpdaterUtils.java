// Plain stand-in for AppUpdater's AppUpdaterUtils (com.github.javiersantos:AppUpdater), which no
// registry the build uses serves: it asks no store. The listener gets onFailed, unless a test has
// set a store version with setStoreVersion; then onSuccess with that version, available when it is
// newer (numerically, dot by dot) than the installed versionName.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.pm.PackageManager;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

import java.net.MalformedURLException;
import java.net.URL;

public class AppUpdaterUtils {

    private static String storeVersion;

    private final Context context;
    private UpdateListener listener;

    public interface UpdateListener {
        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }

    public AppUpdaterUtils(Context context) {
        this.context = context;
    }

    /**
     * Used only by tests; null goes back to asking no store.
     */
    public static void setStoreVersion(String version) {
        storeVersion = version;
    }

    /**
     * Ignored: the stub asks no source.
     */
    public AppUpdaterUtils setUpdateFrom(UpdateFrom updateFrom) {
        return this;
    }

    public AppUpdaterUtils withListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Calls the listener at once on this thread; the library checks the store in the background.
     */
    public void start() {
        if (storeVersion == null) {
            listener.onFailed(AppUpdaterError.NETWORK_NOT_AVAILABLE);
            return;
        }
        String installedVersion;
        URL url;
        try {
            installedVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            url = new URL("https://play.google.com/store/apps/details?id=" + context.getPackageName());
        } catch (PackageManager.NameNotFoundException | MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        listener.onSuccess(new Update(storeVersion, url), isNewer(storeVersion, installedVersion));
    }

    private static boolean isNewer(String latestVersion, String installedVersion) {
        String[] latest = latestVersion.split("\\.");
        String[] installed = installedVersion.split("\\.");
        for (int i = 0; i < Math.max(latest.length, installed.length); i++) {
            int latestPart = i < latest.length ? Integer.parseInt(latest[i]) : 0;
            int installedPart = i < installed.length ? Integer.parseInt(installed[i]) : 0;
            if (latestPart != installedPart) {
                return latestPart > installedPart;
            }
        }
        return false;
    }
}
