package com.evernote.ui.avatar;

import com.evernote.account.User;

/**
 * One person shown as an avatar: a member, viewer, recipient or lock holder. The loaders fill the
 * fields they know; the rest keep their defaults.
 */
public class Avatar {

    /** Contact or row id. */
    public int id;

    public int userId;

    public String name;

    public String displayName;

    public String email;

    /** URL of the profile picture. */
    public String photoUrl;

    public String avatarUrl;

    public boolean hasPhoto;

    public boolean primary;

    public boolean business;

    public boolean sameBusiness;

    public boolean lockHolder;

    /** Workspace privilege value of a member. */
    public int privilege;

    public User user;
}
