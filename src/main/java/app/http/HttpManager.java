package app.http;

import android.os.Handler;
import android.os.Looper;

import app.http.request.GetRequestBuilder;
import app.http.request.PostRequestBuilder;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.condition.UserAgentInterceptor;

import java.util.concurrent.TimeUnit;

import l.e_2;
import l.n_2;
import l.y;

/**
 * 常用的 get 和 post 请求
 * 如有别的需求可在此处增加 request
 */
public class HttpManager {
    public static final String TAG = "b";
    public static final TaggedLogger LOG = TaggedLogger.forTag(HttpManager.class.getSimpleName());
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile static HttpManager instance = null;
    private y client;

    private HttpManager() {
        y.b builder = new y.b();
        // Connect, read and write timeouts all set to 60 seconds.
        builder.e(60000L, TimeUnit.MILLISECONDS);
        builder.n(60000L, TimeUnit.MILLISECONDS);
        builder.q(60000L, TimeUnit.MILLISECONDS);
        builder.a(new TimeoutInterceptor());
        builder.a(new UserAgentInterceptor());
        client = builder.c();
    }

    public static HttpManager getInstance() {
        // Double-checked locking; the volatile field makes the constructed client visible to other
        // threads.
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }


    /**
     * 取消与tag有关的请求
     */
    public void cancelByTag(Object tag) {
        n_2 dispatcher = client.h();
        for (e_2 call : dispatcher.h()) {
            if (tag.equals(call.request().i()))
                call.cancel();
        }
        for (e_2 call : dispatcher.i()) {
            if (tag.equals(call.request().i()))
                call.cancel();
        }
    }

    /**
     * 创建一个get请求
     */
    public GetRequestBuilder newGetRequest() {
        GetRequestBuilder builder = new GetRequestBuilder(client);
        return builder;
    }

    /**
     * 创建一个post请求
     */
    public PostRequestBuilder newPostRequest() {
        PostRequestBuilder builder = new PostRequestBuilder(client);
        return builder;
    }
}
