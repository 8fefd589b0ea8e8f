package com.obnevio.profile.bean;

import java.util.ArrayList;

/** The names of contacted users, looked up by their ids. */
public class FetchUsersInfoById extends ProfileBaseBean {
    public Data data;

    public static class Data {
        public ArrayList<ContactedUser> contactedUsers = new ArrayList<>();
    }

    public static class ContactedUser {
        public String userId;
        public String email;
        public String nickName;
        public String phone;
    }
}
