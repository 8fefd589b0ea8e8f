package com.evernote.android.permission;

import android.Manifest;

import androidx.annotation.NonNull;

/** The runtime permission groups that the app asks for, each with the manifest permissions it stands for. */
public enum Permission {
    CALENDAR(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
    CAMERA(Manifest.permission.CAMERA),
    CONTACTS(Manifest.permission.READ_CONTACTS),
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
    VOICE(Manifest.permission.RECORD_AUDIO),
    PHONE(Manifest.permission.READ_PHONE_STATE),
    PHONE_READ_STATE(Manifest.permission.READ_PHONE_STATE),
    SENSORS(Manifest.permission.BODY_SENSORS),
    STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
    SMS(Manifest.permission.READ_SMS);

    private final String[] manifestPermissions;

    Permission(String... manifestPermissions) {
        this.manifestPermissions = manifestPermissions;
    }

    @NonNull
    public String[] getManifestPermissions() {
        return manifestPermissions.clone();
    }
}
