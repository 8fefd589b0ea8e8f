package com.evernote.di.context;

import android.content.Context;

import com.evernote.util.condition.UserAgentInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Builds the HTTP clients of the app's REST services: the app's user agent, 60 second timeouts
 * and a 10 MB response cache in the context's cache folder.
 */
public class OkHttpClientFactory {

    private static final long CACHE_SIZE = 10L * 1024 * 1024;

    private final Context context;

    public OkHttpClientFactory(Context context) {
        this.context = context;
    }

    public OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .cache(new Cache(new File(context.getCacheDir(), "http"), CACHE_SIZE))
                .addInterceptor(new UserAgentInterceptor())
                .build();
    }
}
