/*
 * Holds one process-wide OkHttpClient and hands out GET and POST request builders that share it.
 * The client uses 60-second connect, read and write timeouts, plus TimeoutInterceptor then
 * UserAgentInterceptor in that order. mainHandler is the main-thread Handler that HttpCallback
 * posts failures to. cancelByTag stops in-flight work by the tag a builder attached.
 */
package app.http;

import android.os.Handler;
import android.os.Looper;

import app.http.request.GetRequestBuilder;
import app.http.request.PostRequestBuilder;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.condition.UserAgentInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * 常用的 get 和 post 请求
 * 如有别的需求可在此处增加 request
 */
public class HttpManager {
    public static final String TAG = "b";
    public static final TaggedLogger LOG = TaggedLogger.forTag(HttpManager.class.getSimpleName());
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static HttpManager instance = null;
    private OkHttpClient client;

    private HttpManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.addInterceptor(new TimeoutInterceptor());
        builder.addInterceptor(new UserAgentInterceptor());
        client = builder.build();
    }

    public static HttpManager getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two threads that both saw null from building two clients.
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
        // Both lists are scanned because a call is either waiting in the dispatcher queue or
        // already running; tag must be non-null since equals is called on it.
        Dispatcher dispatcher = client.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }

    /**
     * 创建一个get请求
     */
    public GetRequestBuilder newGetRequest() {
        // Each call returns a fresh builder over the single client, so separate requests do not
        // share builder state.
        return new GetRequestBuilder(client);
    }

    /**
     * 创建一个post请求
     */
    public PostRequestBuilder newPostRequest() {
        return new PostRequestBuilder(client);
    }
}
