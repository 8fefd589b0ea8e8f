package e.s.q.client

import com.velvitra.network.api.RetrofitApiService
import com.evernote.util.AppLocator as Global
import com.evernote.util.condition.UserAgentInterceptor
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    var retrofit: Retrofit? = null
        get() {
            build()
            return field
        }
        private set

    private var builtBaseUrl: String? = null

    /**
     * This runs once, on first access of the object. If the account is not logged in at that
     * moment, retrofit stays null until a later read of it finds the user logged in.
     */
    init {
        // The handler is installed before anything is built, even when the user is logged out.
        RxJavaPlugins.setErrorHandler(ErrorConsumer)
        build()
    }

    @Synchronized
    private fun build() {
        val account = Global.accountManager().account
        if (account.isLoggedIn()) {
            val info = Global.accountManager().account.info()
            // This fallback is used only when the account has no service URL.
            val baseUrl = info.serviceUrl ?: "https://app.service.example"
            if (baseUrl == builtBaseUrl) return
            val builder = OkHttpClient.Builder()
            // Each of these three settings is 60000 ms, which is 60 seconds.
            builder.connectTimeout(60000, TimeUnit.MILLISECONDS)
            builder.readTimeout(60000, TimeUnit.MILLISECONDS)
            builder.writeTimeout(60000, TimeUnit.MILLISECONDS)
            builder.addInterceptor(UserAgentInterceptor())
            val client = builder.build()
            val retrofitBuilder = Retrofit.Builder()
            retrofitBuilder.baseUrl(baseUrl)
            retrofitBuilder.client(client)
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
            retrofit = retrofitBuilder.build()
            builtBaseUrl = baseUrl
        }
    }

    @JvmStatic
    fun getInstance(): RetrofitClient = this

    val apiService: RetrofitApiService get() {
        // A NullPointerException is thrown explicitly when the client was never built, i.e. the
        // user has not been logged in yet.
        if (retrofit == null) throw NullPointerException()
        return retrofit!!.create(RetrofitApiService::class.java)
    }
}
