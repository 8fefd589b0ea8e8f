package app.http;

import java.io.IOException;

import net.melsatia.TextResponseCallback;

import l.e0;
import l.e_2;
import l.f_2;

/**
 * Success is handed to the listener on the network thread; failures are posted to the main thread.
 */
public class HttpCallback implements f_2 {

    private TextResponseCallback listener;

    public HttpCallback(TextResponseCallback listener) {
        this.listener = listener;
    }

    @Override
    public void a(e_2 call, final e0 response) {
        if (response.E()) {
            this.listener.readResponse(response);
        } else {
            HttpManager.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Non-successful response: the HTTP status is passed as the code.
                        listener.onFailure(response.r(), "HttpRequest Fail Status=" + response.r());
                    } catch (Exception e) {
                        HttpManager.LOG.error(e, null);
                    }
                }
            });
        }
    }

    @Override
    public void b(e_2 call, final IOException e) {
        HttpManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Transport failure is reported with code 0, as no status exists.
                    listener.onFailure(0, e.toString());
                } catch (Exception e) {
                    HttpManager.LOG.error(e, null);
                }
            }
        });
    }
}
