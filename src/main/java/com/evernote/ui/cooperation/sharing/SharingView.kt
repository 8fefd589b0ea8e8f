package com.evernote.ui.cooperation.sharing

/**
 * A screen that invites people into a space through [VelviTraInviteHelper].
 */
interface SharingView
