/*
 * Helpers for single sign-on login. startSsoLogin sends an intent with the calling app's name,
 * description, key, launching intent and icon. The result returns as a broadcast that
 * YxSsoLoginReceiver forwards to the callback stored in this file. Callers should set the callback
 * and register the receiver before starting login, and unregister afterwards. The callback and
 * receiver are file-level state shared by every caller in the process.
 */
package com.obnevio.ssologin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.transmit.BitmapTransmitService

private var callback: SsoLoginCallback? = null

fun showErrorDialog(context: Context, @StringRes positiveBtnResId: Int, @StringRes errorResId: Int) {
    val dialog = AlertDialog.Builder(context)
            .setMessage(errorResId)
            .setPositiveButton(positiveBtnResId, DismissListener)
            .create()
    dialog.show()
}

/**
 * Builds the SSO login request and starts the login page. Returns whether the page could be started.
 */
@Suppress("DEPRECATION")
fun startSsoLogin(context: Activity, consumerKey: String, appName: String, appDesc: String, appIconResId: Int): Boolean {
    // Any exception, for example no activity handling the action, makes the function return false
    // instead of propagating.
    return runCatching {
        val request = Intent("com.obnevio.action.SSO_LOGIN", Uri.parse("obnevio://ssologin"))
        request.putExtra("appName", appName)
        request.putExtra("appDesc", appDesc)
        request.putExtra("consumerKey", consumerKey)
        request.putExtra("appIntent", context.intent)
        val appIcon = BitmapFactory.decodeResource(context.resources, appIconResId)
        if (appIcon != null) {
            val bundle = Bundle()
            // The icon travels as a binder that serves the bitmap on request, and is attached only
            // when the resource decoded to a non-null bitmap.
            bundle.putBinder("appIcon", object : BitmapTransmitService.Stub() {
                override fun fetchBitmap(): Bitmap = appIcon
            })
            request.putExtras(bundle)
        }
        context.startActivity(request)
    }.isSuccess
}

fun setCallback(ssoLogin: SsoLoginCallback?) {
    callback = ssoLogin
}

fun getCallback(): SsoLoginCallback? = callback

fun registerReceiver(context: Context) {
    runCatching {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.obnevio.broadcast_action.sso_login_result")
        receiver = YxSsoLoginReceiver()
        context.registerReceiver(receiver, intentFilter)
    }.onFailure {
        // If registration throws, the current callback gets an empty data string and code 2.
        callback?.onResult("", 2)
    }
}

fun unregisterReceiver(context: Context) {
    // Exceptions from unregistering are swallowed, and in that case receiver keeps its old value
    // because the null assignment is skipped.
    runCatching {
        receiver?.let {
            context.unregisterReceiver(it)
        }
        receiver = null
    }
}

private var receiver: YxSsoLoginReceiver? = null
