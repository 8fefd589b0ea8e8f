/*
 * Turns the shared builder state into an asynchronous GET request. Headers come from headerMap,
 * parameters are appended to the URL as a query string, and the tag is attached so
 * HttpManager.cancelByTag can find the call. The request is enqueued on the given client and its
 * outcome is routed through HttpCallback.
 */
package app.http.request;

import app.http.HttpCallback;
import app.http.HttpManager;
import net.melsatia.TextResponseCallback;

import java.net.URLEncoder;

import okhttp3.Request;
import okhttp3.Headers;
import okhttp3.OkHttpClient;

public class GetRequestBuilder extends RequestBuilder<GetRequestBuilder> {

    private OkHttpClient client;

    public GetRequestBuilder(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public void execute(TextResponseCallback callback) {
        // Any exception while building, such as a malformed URL, is logged and the callback is
        // never called.
        try {
            Headers.Builder headerBuilder = new Headers.Builder();

            if (headerMap != null && !headerMap.isEmpty()) {
                for (String key : headerMap.keySet()) {
                    headerBuilder.add(key, headerMap.get(key));
                }
            }

            Headers headers = headerBuilder.build();

            StringBuilder urlBuilder = new StringBuilder(url);
            if (params != null && !params.isEmpty()) {
                String pre = "?";
                for (String key : params.keySet()) {
                    // Uses "&" if the URL already has a query. Keys are appended as given;
                    // values are URL-encoded.
                    if ("?".equals(pre) && urlBuilder.toString().contains(pre)) {
                        pre = "&";
                    }
                    urlBuilder.append(pre).append(key).append("=")
                            .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
                }
            }

            // The url field is overwritten with the full URL including the query.
            url = urlBuilder.toString();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.headers(headers);
            requestBuilder.tag(tag);
            requestBuilder.method("GET", null);
            Request request = requestBuilder.build();
            client.newCall(request).enqueue(new HttpCallback(callback));
        } catch (Exception e) {
            HttpManager.LOG.error(e, null);
        }
    }


}
