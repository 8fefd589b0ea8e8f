/*
 * Builds and caches OkHttpClient instances keyed by their content-type, retry, redirect and
 * timeout settings, so callers asking for the same settings share one client. Clients after the
 * first are derived from a cached one, so they share its connection pool and dispatcher. Every
 * client gets the user-agent and progress network interceptors. The privacy, Stetho and test
 * interceptors depend on state checked only when a key is first built. Static helpers classify
 * dropped-connection errors and close responses.
 */
package com.evernote.util.condition;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.util.AppLocator;
import com.evernote.util.ErrorReporter;
import com.obnevio.privacy.PrivacyInterceptor;
import com.obnevio.privacy.PrivacyUtil;
import app.progress.ProgressInterceptor;
import app.progress.ProgressListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Create and manage the OkHttpClient instances used for network calls.
 */
public class HttpClients {

    protected static String keepAliveDuration = "40000";

    public static int maxRetries = 2;

    static {
        // Sets the HTTP keep-alive duration to 40s
        System.setProperty("http.keepAliveDuration", keepAliveDuration);
    }

    protected static final TaggedLogger LOG = TaggedLogger.forClass(HttpClients.class);

    /**
     * Maps the settings key built in getClient to its client; clearClients empties it.
     */
    private static Map<String, OkHttpClient> clientCache = new HashMap<String, OkHttpClient>();

    private static Interceptor authInterceptor = new PrivacyInterceptor();
    private static Interceptor headerInterceptor = new UserAgentInterceptor();
    /**
     * One instance shared by every cached client, so listeners added through setCookies apply to
     * all of them.
     */
    private static ProgressInterceptor cookieManager = new ProgressInterceptor();

    /**
     * Rebuilds each request with FORCE_NETWORK so no HTTP cache answers it; added only when
     * suppressContentType is false.
     */
    private static Interceptor contentTypeInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain interceptorChain) throws IOException {
            okhttp3.internal.http.RealInterceptorChain chain = (okhttp3.internal.http.RealInterceptorChain) interceptorChain;
            Request.Builder requestBuilder = chain.request().newBuilder();

            requestBuilder.cacheControl(okhttp3.CacheControl.FORCE_NETWORK);

            return chain.proceed(requestBuilder.build());
        }
    };

    public static void setCookies(Uri base, ProgressListener listener) {
        cookieManager.addListener(base, listener);
    }

    /**
     * Only drops references. The next getClient starts from a new builder and checks login,
     * privacy and feature state again.
     */
    public static void clearClients() {
        clientCache.clear();
    }

    /**
     * Closes the response body, if there is one.
     */
    public static void closeResponse(@Nullable Response response) {
        try {
            if (response != null) {
                if (response.body() != null) {
                    response.body().close();
                }
            }
        } catch (Exception ex) {
            LOG.error("closeResponse - exception thrown: ", ex);
        }
    }

    /**
     * True for an SSLException reporting that the peer closed or reset the connection, or for an
     * unexpected end of stream on the error itself or its direct cause; deeper causes are not
     * examined.
     */
    public static boolean isConnectionClosed(Throwable error) {
        boolean rv = false;

        rv = error instanceof SSLException
                && error.getMessage() != null
                && (error.getMessage().contains("Connection closed by peer")
                || error.getMessage().contains("Connection reset by peer"));
        rv = rv || isUnexpectedEndOfStream(error) || isUnexpectedEndOfStream(error.getCause());

        return rv;
    }

    public static String getUserAgent() {
        return UserAgentInterceptor.createDefaultUserAgent();
    }

    public static String encodeHeader(String header) {
        return UserAgentInterceptor.getUserAgent(header);
    }

    /**
     * Returns the default client: 20s connect timeout, retries and redirects enabled.
     */
    public static OkHttpClient getDefaultClient() {
        return getClient(false, true, true, 20L, 0, 0);
    }

    /**
     * Returns a client tailored to the specified settings.
     */
    public static OkHttpClient getClient(boolean suppressContentType, boolean retryOnFailure,
                               boolean followRedirects, long connectTimeout, long readTimeout, long writeTimeout) {

        OkHttpClient rv;
        // The cache key joins the three flags and the timeouts separated by "_", e.g. "011_20_0_0";
        // different timeout triples produce different keys.
        String key = (suppressContentType ? "1" : "0") + (retryOnFailure ? "1" : "0")
                + (!followRedirects ? "0" : "1") + "_" + connectTimeout + "_" + readTimeout + "_" + writeTimeout;

        // Built only on a cache miss, so the interceptor choices below stay fixed in the cached
        // client until clearClients.
        if (!clientCache.containsKey(key)) {
            OkHttpClient.Builder builder;

            // The first client built is the template for all later ones; its interceptors are
            // dropped and its flags set again for every client derived from it.
            if (clientCache.size() == 0) {
                builder = new OkHttpClient.Builder();
            } else {
                // Base new clients on the first existing client and tweak from there.
                builder = clientCache.values().iterator().next().newBuilder();
                // The template already carries the interceptors added below; without clearing them
                // a derived client would hold each one twice.
                builder.interceptors().clear();
                builder.networkInterceptors().clear();
            }

            // In OkHttp a timeout of 0 means no timeout, which is what getDefaultClient uses for
            // reads and writes.
            builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
            builder.readTimeout(readTimeout, TimeUnit.SECONDS);
            builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);

            // The privacy interceptor is added only while no account is logged in and privacy has
            // not been agreed.
            if (!AppLocator.accountManager().isLoggedIn() && !PrivacyUtil.isPrivacyAgreed()) {
                builder.addInterceptor(authInterceptor);
            }

            builder.addNetworkInterceptor(headerInterceptor);

            builder.addNetworkInterceptor(cookieManager);

            try {
                if (AppLocator.features().isStethoEnabled()) {
                    // Loaded by reflection so Stetho is needed only when the feature is on; any
                    // failure is reported and the client is built without it.
                    builder.addNetworkInterceptor((Interceptor) Class.forName("com.facebook.stetho.okhttp3.StethoInterceptor").newInstance());
                }
            } catch (Throwable t) {
                ErrorReporter.reportException(t);
            }

            // Add interceptor for testing
            try {
                if (AppLocator.features().isTestingEnabled()) {
                    if (AppPrefs.TestPrefs.installLocalhostInterceptor.value()) {
                        LOG.warn("Installing interceptor for testing", null);
                        builder.addInterceptor(TestPreferenceActivity.unauthorizedInterceptor);
                    }
                }
            } catch (Throwable t) {
                ErrorReporter.reportException(t);
            }

            if (!suppressContentType) {
                builder.addNetworkInterceptor(contentTypeInterceptor);
            }

            // Both flags are set on every build because a derived builder would otherwise keep the
            // template's values.
            builder.retryOnConnectionFailure(retryOnFailure);

            builder.followRedirects(followRedirects);

            rv = builder.build();
            clientCache.put(key, rv);
        }

        rv = clientCache.get(key);

        return rv;
    }

    // True for an IOException whose message reports an unexpected end of stream.
    private static boolean isUnexpectedEndOfStream(Throwable t) {
        boolean rv = false;

        // A null cause fails instanceof and gives false, which covers the getCause() call in
        // isConnectionClosed.
        if (t instanceof IOException) {
            String message = t.getMessage();

            if (message != null) {
                rv = message.contains("unexpected end of stream");
            }
        }

        return rv;
    }
}
