/*
 * Maps a runtime permission group name to the Android permission names listed under it. The result
 * is a new mutable list on each call. Any key not matched by the when returns an empty list.
 */
package com.evernote.permission

import android.Manifest

fun getPermissions(permissionGroup: String): List<String> {
  val permissions = mutableListOf<String>()
  // Each branch only appends to the list, and no branch falls through to another. For example,
  // permission_group.CAMERA yields exactly [CAMERA] and permission_group.CALENDAR yields
  // [READ_CALENDAR, WRITE_CALENDAR].
  when (permissionGroup) {
    // A single permission name is also accepted as a group key.
    "android.permission.ACCESS_FINE_LOCATION" -> {
      // This key returns only the fine permission, whereas the LOCATION group below returns both
      // coarse and fine.
      permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
    }
    Manifest.permission_group.CONTACTS -> {
      permissions.add(Manifest.permission.READ_CONTACTS)
      permissions.add(Manifest.permission.WRITE_CONTACTS)
      permissions.add(Manifest.permission.GET_ACCOUNTS)
    }
    Manifest.permission_group.PHONE -> {
      permissions.add(Manifest.permission.READ_PHONE_NUMBERS)
      permissions.add(Manifest.permission.CALL_PHONE)
      permissions.add(Manifest.permission.ADD_VOICEMAIL)
      permissions.add(Manifest.permission.USE_SIP)
      permissions.add(Manifest.permission.ANSWER_PHONE_CALLS)
      permissions.add(Manifest.permission.ACCEPT_HANDOVER)
    }
    Manifest.permission_group.CALENDAR -> {
      permissions.add(Manifest.permission.READ_CALENDAR)
      permissions.add(Manifest.permission.WRITE_CALENDAR)
    }
    Manifest.permission_group.CAMERA -> {
      permissions.add(Manifest.permission.CAMERA)
    }
    Manifest.permission_group.SENSORS -> {
      permissions.add(Manifest.permission.BODY_SENSORS)
      permissions.add(Manifest.permission.USE_FINGERPRINT)
      permissions.add(Manifest.permission.USE_BIOMETRIC)
    }
    Manifest.permission_group.LOCATION -> {
      permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
      permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
    }
    Manifest.permission_group.STORAGE -> {
      permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
      permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
    // The list here is RECORD_AUDIO followed by the same six entries as the PHONE branch, in the
    // same order.
    Manifest.permission_group.MICROPHONE ->{
      permissions.add(Manifest.permission.RECORD_AUDIO)
      permissions.add(Manifest.permission.READ_PHONE_NUMBERS)
      permissions.add(Manifest.permission.CALL_PHONE)
      permissions.add(Manifest.permission.ADD_VOICEMAIL)
      permissions.add(Manifest.permission.USE_SIP)
      permissions.add(Manifest.permission.ANSWER_PHONE_CALLS)
      permissions.add(Manifest.permission.ACCEPT_HANDOVER)
    }
    Manifest.permission_group.SMS ->{
        permissions.add(Manifest.permission.SEND_SMS)
        permissions.add(Manifest.permission.RECEIVE_SMS)
        permissions.add(Manifest.permission.READ_SMS)
        permissions.add(Manifest.permission.RECEIVE_WAP_PUSH)
        permissions.add(Manifest.permission.RECEIVE_MMS)
      }
  }
  return permissions
}
