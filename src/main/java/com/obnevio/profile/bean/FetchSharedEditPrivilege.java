package com.obnevio.profile.bean;

/** Bus event: the privilege picked in the share list. */
public class FetchSharedEditPrivilege {
    public final int privilege;

    public FetchSharedEditPrivilege(int privilege) {
        this.privilege = privilege;
    }
}
