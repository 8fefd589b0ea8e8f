/*
 * Turns the shared builder state into an asynchronous POST request, with the same header and tag
 * handling as the GET builder. It chooses one request body from several possible sources. The
 * request is enqueued on the shared client and reported through HttpCallback.
 */
package app.http.request;

import android.text.TextUtils;

import app.http.HttpCallback;
import app.http.HttpManager;
import net.melsatia.TextResponseCallback;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class PostRequestBuilder extends RequestBuilder<PostRequestBuilder> {

    private OkHttpClient client;

    public PostRequestBuilder(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public void execute(TextResponseCallback callback) {
        // Any exception while building is logged and the callback is never called.
        try {
            Headers.Builder headerBuilder = new Headers.Builder();
            if (headerMap != null && !headerMap.isEmpty()) {
                for (String key : headerMap.keySet()) {
                    headerBuilder.add(key, headerMap.get(key));
                }
            }

            Headers headers = headerBuilder.build();

            // Parameters are collected into a JSON object but only become the body when no other
            // body source is set.
            JSONObject jsonParams = new JSONObject();
            if (params != null && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    jsonParams.put(key, params.get(key));
                }
            }

            RequestBody body;
            // Body sources are checked in a fixed order and the first match wins: raw content when
            // rawBody is true, then jsonBody, then jsonObjectBody, then non-empty textBody as
            // plain text, then the parameters. Example: with only addParam("a","1") the body is
            // {"a":"1"}, and with nothing set it is {}.
            if (rawBody) {
                // Raw mode sends content as-is under a JSON media type, without parsing it.
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
            } else if (jsonBody != null) {
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());
            } else if (jsonObjectBody != null) {
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObjectBody.toString());
            } else if (!TextUtils.isEmpty(textBody)) {
                body = RequestBody.create(MediaType.parse("text/plain"), textBody);
            } else {
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams.toString());
            }

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.headers(headers);
            requestBuilder.tag(tag);
            requestBuilder.method("POST", body);
            Request request = requestBuilder.build();
            client.newCall(request).enqueue(new HttpCallback(callback));
        } catch (Exception e) {
            HttpManager.LOG.error(e, null);
        }
    }


}
