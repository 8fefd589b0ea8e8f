package com.obnevio.profile.bean;

/** The answer of the fetchSharedPublicLinkPrivilege call: what the user may do with a public link. */
public class FetchSharedPublicLinkPrivilege extends ProfileBaseBean {
    public Data data;

    public static class Data {
        /** 0 an outsider, 1 the note's owner, 2 already a collaborator. */
        public int userRole;
        /** For an outsider: 0 none, 1 may ask, 2 may join. */
        public int privilege;
        public String guid;
    }
}
