package app.http.request;

import app.http.HttpCallback;
import app.http.HttpManager;
import net.melsatia.TextResponseCallback;

import l.b0;
import l.t;
import l.y;

public class GetRequestBuilder extends RequestBuilder<GetRequestBuilder> {

    private y client;

    public GetRequestBuilder(y client) {
        this.client = client;
    }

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

            StringBuilder urlBuilder = new StringBuilder(url);
            if (params != null && !params.isEmpty()) {
                String pre = "?";
                for (String key : params.keySet()) {
                    // Uses "&" if the URL already has a query. Keys and values are appended
                    // without encoding.
                    if ("?".equals(pre) && urlBuilder.toString().contains(pre)) {
                        pre = "&";
                    }
                    urlBuilder.append(pre).append(key).append("=").append(params.get(key));
                }
            }

            // Overwrites url, so calling execute twice appends the parameters again.
            url = urlBuilder.toString();

            b0.a requestBuilder = new b0.a();
            requestBuilder.i(url);
            requestBuilder.e(headers);
            requestBuilder.f("GET", null);
            b0 request = requestBuilder.b();
            client.a(request).I(new HttpCallback(callback));
        } catch (Exception e) {
            HttpManager.LOG.error(e, null);
        }
    }


}
