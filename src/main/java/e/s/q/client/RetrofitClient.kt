package e.s.q.client

import com.velvitra.network.api.RetrofitApiService
import com.evernote.util.AppLocator as Global
import com.evernote.util.condition.UserAgentInterceptor
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.TimeUnit
import l.y
import o.c0
import o.h0.a.h_2

object RetrofitClient {
    var retrofit: c0? = null
        private set

    /**
     * This runs once, on first access of the object. If the account is not logged in at that
     * moment, retrofit stays null and getApiService throws for the rest of the process.
     */
    init {
        // The handler is installed before anything is built, even when the user is logged out.
        RxJavaPlugins.setErrorHandler(ErrorConsumer)
        val account = Global.accountManager().account
        if (account.isLoggedIn) {
            val builder = y.b()
            // Each of these three settings is 60000 ms, which is 60 seconds.
            builder.e(60000, TimeUnit.MILLISECONDS)
            builder.n(60000, TimeUnit.MILLISECONDS)
            builder.q(60000, TimeUnit.MILLISECONDS)
            builder.a(UserAgentInterceptor())
            val client = builder.c()
            val info = Global.accountManager().account.info()
            // This fallback is used only when the account has no service URL.
            val baseUrl = info.serviceUrl ?: "https://app.service.example"
            val retrofitBuilder = c0.b()
            retrofitBuilder.c(baseUrl)
            retrofitBuilder.e(client)
            retrofitBuilder.a(h_2.d())
            retrofitBuilder.b(o.i0.a.a.c())
            retrofit = retrofitBuilder.d()
        }
    }

    fun getApiService(): RetrofitApiService {
        // A NullPointerException is thrown explicitly when the client was never built, i.e. the
        // user was logged out at init.
        if (retrofit == null) throw NullPointerException()
        return retrofit!!.b(RetrofitApiService::class.java)
    }
}
