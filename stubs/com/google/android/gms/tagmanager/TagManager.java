// Stand-in for Google Tag Manager (Play services, not on Maven Central): no container can be
// fetched or read here, so loads fail and the container holds no values.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** Loads containers; with no service here, each load fails at once. */
public class TagManager {
    /** The status of a load that no network container answered. */
    static final int NETWORK_ERROR = 7;
    private static TagManager instance;
    private final DataLayer dataLayer = new DataLayer();

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        return failedLoad();
    }

    public PendingResult<ContainerHolder> loadContainerDefaultOnly(String containerId, int defaultContainerResourceId) {
        return failedLoad();
    }

    private static PendingResult<ContainerHolder> failedLoad() {
        return new PendingResult<>(new ContainerHolder(new Status(NETWORK_ERROR, "Tag Manager is not available")));
    }
}
