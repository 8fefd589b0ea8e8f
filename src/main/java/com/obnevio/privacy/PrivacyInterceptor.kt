package com.obnevio.privacy

import com.evernote.util.AppLocator as GlobalServices
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Blocks every OkHttp request while there is no active account and consent is missing.
 */
class PrivacyInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!GlobalServices.accountManager().hasActiveAccount() && !PrivacyUtil.isPrivacyAgreed()) {
            // Thrown from intercept, so the call fails before any network access.
            throw Exception("Not agree privacy.")
        }
        return chain.proceed(chain.request())
    }
}
