/*
 * Fails every OkHttp request with an IOException while there is no active account and PrivacyUtil
 * reports no consent; otherwise the request goes on unchanged.
 */
package com.obnevio.privacy

import com.evernote.util.AppLocator as GlobalServices
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class PrivacyInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!GlobalServices.accountManager().hasActiveAccount() && !PrivacyUtil.isPrivacyAgreed()) {
            throw IOException("Not agree privacy.")
        }
        return chain.proceed(chain.request())
    }
}
