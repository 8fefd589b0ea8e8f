package app.http.request;

import android.text.TextUtils;

import app.http.HttpCallback;
import app.http.HttpManager;
import net.melsatia.TextResponseCallback;

import l.b0;
import l.c0;
import l.t;
import l.w;
import l.y;

import org.json.JSONObject;

public class PostRequestBuilder extends RequestBuilder<PostRequestBuilder> {

    private y client;

    public PostRequestBuilder(y client) {
        this.client = client;
    }

    /**
     * Errors while building or enqueuing are logged only; callback is never called.
     */
    @Override
    public void execute(TextResponseCallback callback) {
        try {
            t.a headerBuilder = new t.a();
            if (headerMap != null && !headerMap.isEmpty()) {
                for (String key : headerMap.keySet()) {
                    headerBuilder.a(key, headerMap.get(key));
                }
            }

            t headers = headerBuilder.d();

            JSONObject jsonParams = new JSONObject();
            if (params != null && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    jsonParams.put(key, params.get(key));
                }
            }

            c0 body;
            // Body priority: raw content, jsonBody, jsonObjectBody, textBody, then params as JSON.
            // Only the first one set is sent.
            if (rawBody) {
                body = c0.d(w.d("application/json; charset=utf-8"), content);
            } else if (jsonBody != null) {
                body = c0.d(w.d("application/json; charset=utf-8"), jsonBody.toString());
            } else if (jsonObjectBody != null) {
                body = c0.d(w.d("application/json; charset=utf-8"), jsonObjectBody.toString());
            } else if (!TextUtils.isEmpty(textBody)) {
                body = c0.d(w.d("text/plain"), textBody);
            } else {
                // Fallback sends params as a JSON object; with no params this is "{}".
                body = c0.d(w.d("application/json; charset=utf-8"), jsonParams.toString());
            }

            b0.a requestBuilder = new b0.a();
            requestBuilder.i(url);
            requestBuilder.e(headers);
            requestBuilder.f("POST", body);
            b0 request = requestBuilder.b();
            client.a(request).I(new HttpCallback(callback));
        } catch (Exception e) {
            HttpManager.LOG.error(e, null);
        }
    }


}
