/*
 * Requests the storage permission once, reports the outcome to the caller as the activity result,
 * and closes. When the grant comes from any source but the notification, it also opens the Collect
 * gallery with the same entry source.
 */
package com.evernote.android.collect.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evernote.android.collect.gallery.CollectGalleryActivity
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper

/**
 * Asks for the storage permission (PermissionHelper shows its explanation over this screen) and
 * returns RESULT_OK once it is granted. Opened from the gallery, a grant opens the gallery again.
 */
class ExplainStoragePermissionActivity : AppCompatActivity() {

    private lateinit var entrySource: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra counts as the drawer icon.
        entrySource = intent.getStringExtra(EXTRA_ENTRY_SOURCE) ?: "drawer_icon"
        // Only on first creation, so recreating the activity does not ask a second time.
        if (savedInstanceState == null) {
            PermissionHelper.getInstance().requestPermission(Permission.STORAGE, this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val result = PermissionHelper.getInstance().getPermissionResult(Permission.STORAGE, permissions, grantResults)
        if (result == PermissionHelper.PermissionResult.GRANTED) {
            setResult(Activity.RESULT_OK)
            // When opened from the notification, the caller gets RESULT_OK without the gallery
            // starting.
            if (entrySource != SOURCE_NOTIFICATION) {
                startActivity(CollectGalleryActivity.IntentBuilder(this, entrySource).build())
            }
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        // Finishes whatever the outcome, so a denial also ends the screen.
        finish()
    }

    companion object {
        private const val EXTRA_ENTRY_SOURCE = "EXTRA_ENTRY_SOURCE"
        private const val SOURCE_NOTIFICATION = "notification"

        @JvmStatic
        fun createIntent(context: Context, entrySource: String): Intent =
            Intent(context, ExplainStoragePermissionActivity::class.java).putExtra(EXTRA_ENTRY_SOURCE, entrySource)
    }
}
