package com.evernote.util;

import android.content.Context;

import androidx.annotation.Nullable;

import com.evernote.android.collect.availability.CollectEligibility;
import com.evernote.client.AbstractAccount;

/**
 * Feature availability checks.
 */
public interface Features {
    boolean isEnabled(Context context, Feature feature, @Nullable AbstractAccount account);

    boolean isBetaBuild();

    @Nullable
    CollectEligibility getCollectEligibility();

    boolean isAllowedForAccount(AbstractAccount account);

    void setOverride(boolean enabled, long expiry);

    boolean isDebugBuild();

    boolean isVisibleForAccount(AbstractAccount account);

    boolean isReleaseBuild();

    boolean isSupportedOn(Context context);

    boolean isDogfoodBuild();

    boolean isTestBuild();

    boolean isFeatureEnabled(Feature feature);

    boolean isAutomationBuild();

    /**
     * Used during upgrade to decide per account whether workspace backfill is scheduled.
     */
    boolean isEnabledForAccount(Feature feature, @Nullable AbstractAccount account);

    boolean isAvailableOn(Context context);

    boolean isEnabledForKey(Context context, String key);

    boolean isAllowedOn(Context context);

    boolean isAmazonBuild();

    boolean isPreloadBuild();

    boolean isActiveOn(Context context);

    boolean isEmulator();

    boolean isFeatureAvailable(Feature feature);

    boolean isInternalBuild();

    boolean isLowMemoryDevice();

    boolean isVisibleOn(Context context);

    void setExpiry(long expiry);

    /**
     * Features that can be checked by name; the values are looked up by identity.
     */
    enum Feature {
        VIDEO_CAPTURE,
        CAMERA,
        SKITCH,
        MULTISHOT_CAMERA,
        PAGE_CAMERA,
        TYPE_AHEAD_SEARCH,
        POST_IT,
        WEB_CLIPPER,
        NEW_DRAWER,
        BUSINESS_CARD_CAMERA,
        OFFLINE_NOTEBOOK,
        CONTEXT,
        DOCUMENT_PDF_SEARCH,
        PDF_ANNOTATION,
        PRICING_DEBUG_LOGGING,
        RENAME_THREADS,
        AUTO_CAPTURE,
        LOCATION,
        RICH_LINKS,
        COLLECT,
        IN_NOTE_SEARCH,
        SMART_LOCK_SAVE,
        APP_INDEXING,
        OPENID_GOOGLE,
        CAMERA_PDF_CREATION,
        PUBLIC_LINKS,
        FINGERPRINT,
        WORKSPACES,
        RTE_SYNC_V2,
        PLUS_TIER
    }
}
