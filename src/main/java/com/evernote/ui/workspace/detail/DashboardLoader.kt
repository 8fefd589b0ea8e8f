/*
 * Builds the workspace dashboard URL for an account and can load it into a dashboard web view.
 * createDashboardUrl reads the account's auth token and dashboard URL. It rewrites the query with
 * client, id, time, theme and optional guid parameters, then sets an auth cookie before emitting
 * the URL. prefetch picks the first account with the WORKSPACES feature enabled and builds its URL
 * without a guid. It then hands the URL to the web view on the main thread, unless the view is
 * hidden and already shows that URL, and any error in that chain ends it silently.
 */
package com.evernote.ui.workspace.detail

import android.net.Uri
import com.evernote.android.arch.common.clock.Clock
import com.evernote.android.arch.common.clock.IdGenerator
import com.evernote.client.AbstractAccount
import com.evernote.client.AccountManager
import com.evernote.util.AuthCookieManager
import com.evernote.util.Features
import com.evernote.util.Features.Feature
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import logging.core.Logger

class DashboardLoader (
    private val accountManager: AccountManager,
    private val cookieUtil: AuthCookieManager,
    private val clock: Clock,
    private val idGenerator: IdGenerator,
    private val featureUtil: Features
) {

    /**
     * Only the first matching account is used; if no account has the feature or no URL can be
     * built, nothing is loaded.
     */
    internal fun prefetch(webView: WorkspaceDashboardWebView, isNightModeEnabled: Boolean) {
        Observable.fromIterable(accountManager.getAccounts())
            .filter { featureUtil.isEnabledForAccount(Feature.WORKSPACES, it) }
            .firstElement()
            .flatMap { createDashboardUrl(it, null, isNightModeEnabled) }
            .observeOn(AndroidSchedulers.mainThread())
            .filter(UrlChangePredicate(webView))
            .onErrorComplete()
            .subscribe(PrefetchUrlLoader(webView))
    }

    fun createDashboardUrl(
        account: AbstractAccount,
        guid: String?,
        isNightModeEnabled: Boolean
    ): Maybe<String> {
        val authToken = account.info().authToken
        // Without a token no auth cookie can be set, so the result is empty rather than an
        // unauthenticated URL.
        if (authToken.isNullOrBlank()) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "Account authToken is null or blank: $authToken. " +
                        "Can't set authCookie for Dashboard's webview")
            }
            return Maybe.empty()
        }
        // A null dashboard URL leaves url null, which also yields an empty result.
        val url = account.info().workspaceDashboardUrl?.let {
            // A query behind "#?" is parsed as a plain query and the separator is restored afterwards
            val isHashQuerySeparator = it.contains("#?")
            val uri = Uri.parse(if (isHashQuerySeparator) it.replace("#?", "?") else it)

            // The map keeps the existing parameters in their original order, and the keys set
            // below overwrite any parameter of the same name; a repeated parameter keeps only the
            // first value getQueryParameter returns.
            val queryParameters = uri.queryParameterNames
                .associateWith { parameterName ->
                    uri.getQueryParameter(parameterName)
                }
                .toMutableMap()

            queryParameters["c"] = "android"
            queryParameters["cid"] = idGenerator.generate().toString()
            queryParameters["tt"] = clock.now().toString()
            queryParameters["screen_theme"] = if (isNightModeEnabled) "dark" else "light"
            if (guid != null) {
                queryParameters["sp"] = Uri.encode(guid)
            }

            // The query is rebuilt from the map, so the original parameters come first and the new
            // keys follow; for example base#?x=1 becomes base?x=1&c=android&cid=…, then gets its
            // #? separator back.
            uri.buildUpon()
                .clearQuery()
                .also { builder ->
                    queryParameters.forEach { builder.appendQueryParameter(it.key, it.value) }
                }
                .build()
                .toString()
                .let { if (isHashQuerySeparator) it.replace("?", "#?") else it }
        }

        return if (url != null) {
            // The URL is emitted only after the auth cookie has been set, and a failure while
            // setting it errors the Maybe instead of emitting.
            cookieUtil.setAuthCookieAsync("WorkspaceDashboardLoader", url, account)
                .andThen(Maybe.just(url))
        } else {
            Maybe.empty()
        }
    }


    private class UrlChangePredicate(private val view: WorkspaceDashboardWebView) : Predicate<String> {
        override fun test(url: String): Boolean {
            // Lets a URL through unless the view is hidden and already holds that exact URL, so a
            // hidden view is not reloaded with the same page.
            return !view.isHidden || url != view.url
        }
    }

    private class PrefetchUrlLoader(
        private val view: WorkspaceDashboardWebView
    ) : Consumer<String> {
        override fun accept(url: String) {
            view.loadUrl(url)
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "prefetch(): loadUrl(): url $url")
            }
        }
    }

}
