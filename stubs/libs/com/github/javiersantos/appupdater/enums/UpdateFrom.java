// Plain stand-in for AppUpdater's UpdateFrom (com.github.javiersantos:AppUpdater), which no
// registry the build uses serves: only the store the app names.
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    /**
     * Only Google Play here; AppUpdater's enum names more sources.
     */
    GOOGLE_PLAY
}
