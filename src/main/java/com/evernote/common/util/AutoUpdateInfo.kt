/*
 * Pairs whether an update was found with its optional download Uri.
 */
package com.evernote.common.util

import android.net.Uri

data class AutoUpdateInfo(val isUpdateFound: Boolean, val downloadUri: Uri?)
