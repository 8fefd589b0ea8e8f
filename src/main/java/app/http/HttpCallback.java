/*
 * Adapts OkHttp's callback to a TextResponseCallback listener. Successful responses go straight to
 * the listener on OkHttp's callback thread. HTTP errors and I/O failures are posted to
 * HttpManager's main-thread handler and reported through onFailure.
 */
package app.http;

import java.io.IOException;

import net.melsatia.TextResponseCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HttpCallback implements Callback {

    private TextResponseCallback listener;

    public HttpCallback(TextResponseCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call call, final Response response) {
        if (response.isSuccessful()) {
            // Neither posted nor closed here, so reading and closing the response happen in the
            // listener on the network thread.
            this.listener.readResponse(response);
        } else {
            // Closed before posting; the status code stays readable because it is not part of the
            // body.
            response.close();
            HttpManager.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onFailure(response.code(), "HttpRequest Fail Status=" + response.code());
                    } catch (Exception e) {
                        // Exceptions thrown by the listener are logged so they do not escape from
                        // the main-thread handler.
                        HttpManager.LOG.error(e, null);
                    }
                }
            });
        }
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        HttpManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // I/O failures carry no HTTP status, so 0 is passed as the code, with the
                    // exception text as the message.
                    listener.onFailure(0, e.toString());
                } catch (Exception e) {
                    HttpManager.LOG.error(e, null);
                }
            }
        });
    }
}
