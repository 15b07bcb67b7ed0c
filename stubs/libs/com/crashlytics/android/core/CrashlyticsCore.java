// Plain stand-in for Crashlytics' CrashlyticsCore (com.crashlytics.sdk.android), which no registry
// serves: only the builder the app configures.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    private CrashlyticsCore() {
    }

    public static class Builder {

        /**
         * Ignored here; the library disables reporting.
         */
        public Builder disabled(boolean isDisabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
