package com.evernote.util;

import com.evernote.config.ConfigManager;

import java.util.Locale;

/**
 * Features rolled out from the remote configuration.
 */
public interface FeatureFlags {

    enum Flag {
        APP_INDEXING,
        RTE_SYNC_V2,
        PLUS_TIER;

        /** On when the remote configuration sets the flag's key (its name in lower case) to true. */
        public boolean isEnabled() {
            return ConfigManager.getInstance().getValue(name().toLowerCase(Locale.US), Boolean.FALSE);
        }
    }
}
