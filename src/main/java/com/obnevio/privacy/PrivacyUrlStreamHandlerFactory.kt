/*
 * Supplies URL handlers for http and https that open connections through OkHttp only once there is
 * an active account or the user has agreed to the privacy terms. The factory learns of agreement
 * from the agree broadcast that PrivacyDialog sends. Receivers registered in init and on the first
 * refused connection turn that broadcast into the userAgreed flag. Every openConnection call on
 * the handlers goes into openConnectionIfAllowed. For any other protocol, createURLStreamHandler
 * returns null.
 */
package com.obnevio.privacy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.evernote.Evernote
import com.evernote.util.AppLocator as GlobalServices
import okhttp3.OkHttpClient
import okhttp3.internal.huc.OkHttpURLConnection
import okhttp3.internal.huc.OkHttpsURLConnection
import java.io.IOException
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.URLStreamHandlerFactory

class PrivacyUrlStreamHandlerFactory : URLStreamHandlerFactory {

    /**
     * The flag is held in memory only, so each new factory refuses connections until an account
     * exists or a broadcast arrives.
     */
    private var userAgreed = false

    /**
     * Guarded by synchronized(this) so a refused connection registers its receiver at most once
     * per factory.
     */
    private var receiverRegistered = false

    /**
     * Each connection builds its own client from this one through newBuilder. That lets a per-call
     * proxy be set without changing the shared base client.
     */
    private val client by lazy { OkHttpClient.Builder().build() }

    init {
        // The agree broadcast may come before any connection is tried, so it is listened for from
        // the start.
        // The broadcast is the app's own, so the receiver is not exported (a flag required from API 33).
        val filter = IntentFilter("com.obnevio.action.USER_AGREE_PRIVACY")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Evernote.getAppContext().registerReceiver(RegistrationReceiver(this), filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            Evernote.getAppContext().registerReceiver(RegistrationReceiver(this), filter)
        }
    }

    /**
     * Returns a connection or throws. A missing account and missing agreement give IOException.
     * Any protocol other than http or https gives IllegalArgumentException, which the handlers
     * from createURLStreamHandler never pass.
     */
    private fun openConnectionIfAllowed(url: URL, proxy: Proxy?): HttpURLConnection? {
        if (GlobalServices.accountManager().hasActiveAccount() || userAgreed) {
            return when (url.protocol) {
                "https" -> {
                    val builder = client.newBuilder()
                    // A null proxy leaves OkHttp to use its proxy selector; a non-null one takes
                    // precedence.
                    builder.proxy(proxy)
                    val client = builder.build()
                    OkHttpsURLConnection(url, client)

                }
                "http" -> {
                    val builder = client.newBuilder()
                    builder.proxy(proxy)
                    val client = builder.build()
                    OkHttpURLConnection(url, client)
                }
                else -> {
                    throw IllegalArgumentException("Unexpected protocol: " + url.protocol)
                }
            }
        } else {
            // The first refused connection registers one more agree receiver. receiverRegistered
            // stops later refusals from registering another.
            synchronized(this) {
                if (!receiverRegistered) {
                    receiverRegistered = true
                    val receiver = object : BroadcastReceiver() {
                        override fun onReceive(context: Context?, intent: Intent?) {
                            userAgreed = true
                        }
                    }
                    val filter = IntentFilter("com.obnevio.action.USER_AGREE_PRIVACY")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        Evernote.getAppContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
                    } else {
                        Evernote.getAppContext().registerReceiver(receiver, filter)
                    }
                }
            }
        }
        // No connection until there is an account or the user has agreed
        throw IOException("Connection not allowed until there is an account or the user has agreed")
    }

    override fun createURLStreamHandler(protocol: String?): URLStreamHandler? {
        return when (protocol) {
            "http", "https" -> object : URLStreamHandler() {
                override fun openConnection(url: URL) = openConnectionIfAllowed(url, null);

                override fun openConnection(url: URL, proxy: Proxy) = openConnectionIfAllowed(url, proxy);

                // Handlers exist only for http and https, so one of the two returns always applies
                // and the AssertionError is not reached.
                override fun getDefaultPort(): Int {
                    when (protocol) {
                        "http" -> return 80
                        "https" -> return 443
                    }
                    throw AssertionError()
                }
            }
            else -> null
        }
    }

    companion object {
        /** The agree broadcast's receiver records the agreement on its factory through this. */
        @JvmStatic
        internal fun setUserAgreed(factory: PrivacyUrlStreamHandlerFactory, agreed: Boolean) {
            // Passing false withdraws the agreement, so later connections without an account are
            // refused again.
            factory.userAgreed = agreed
        }
    }
}
