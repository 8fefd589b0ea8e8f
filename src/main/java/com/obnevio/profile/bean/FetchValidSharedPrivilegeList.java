package com.obnevio.profile.bean;

import java.util.ArrayList;

/** The answer of the fetchValidSharedPrivilegeList call: who a note is shared with. */
public class FetchValidSharedPrivilegeList extends ProfileBaseBean {
    public Data data;

    public static class Data {
        public ArrayList<Membership> memberships = new ArrayList<>();
    }

    public static class Membership {
        public String sharerUserId;
    }
}
