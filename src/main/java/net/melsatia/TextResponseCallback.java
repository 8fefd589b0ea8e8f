/*
 * Base for the text callbacks used by the OCR service. readResponse reads the whole body as a
 * string on the calling thread and closes it, then posts onSuccess or onFailure to
 * HttpManager.mainHandler. Every HTTP status, error codes included, reaches onSuccess, so
 * subclasses check the code themselves. readResponse calls onFailure only when reading the body
 * throws an IOException.
 */
package net.melsatia;

import app.http.HttpManager;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class TextResponseCallback {
    public abstract void onSuccess(int code, String response);

    public abstract void onFailure(int code, String error);

    public void readResponse(Response response) {
        String result;
        try (ResponseBody body = response.body()) {
            result = body.string();
        } catch (IOException e2) {
            HttpManager.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        TextResponseCallback textResponseCallback = TextResponseCallback.this;
                        int code = response.code();
                        String tag = HttpManager.TAG;
                        textResponseCallback.onFailure(code, "b" + "：读取response的body失败");
                    } catch (Exception e) {
                        HttpManager.LOG.error(e, null);
                    }
                }
            });
            return;
        }
        // Exceptions thrown by a subclass handler are caught and logged so they do not escape the
        // posted Runnable.
        HttpManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    TextResponseCallback.this.onSuccess(response.code(), result);
                } catch (Exception e) {
                    HttpManager.LOG.error(e, null);
                }
            }
        });
    }
}
