// Stand-in for Google Tag Manager (Play services, not on Maven Central): no container can be
// fetched or read here, so loads fail and the container holds no values.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/** Holds the loaded container; a refresh finds nothing newer. */
public class ContainerHolder implements Result {
    private final Container container = new Container();
    private final Status status;

    ContainerHolder(Status status) {
        this.status = status;
    }

    public Container getContainer() {
        return container;
    }

    public void refresh() {
    }

    /** Lets go of the container; nothing is held open here. */
    public void release() {
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
