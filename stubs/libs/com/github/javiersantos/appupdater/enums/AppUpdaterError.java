// Plain stand-in for AppUpdater's AppUpdaterError (com.github.javiersantos:AppUpdater), which no
// registry the build uses serves: only the error the stand-in reports when it asks no store.
package com.github.javiersantos.appupdater.enums;

public enum AppUpdaterError {
    /**
     * Only one constant here; AppUpdater's enum has more.
     */
    NETWORK_NOT_AVAILABLE
}
