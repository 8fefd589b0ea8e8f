/*
 * Builds OkHttp requests that carry the device locale in Accept-Language and executes them,
 * parsing the response body as one JSON object. requestJson sends a request through executeRequest
 * on the app's shared client, reads the body as a string and always closes it. Failures reach the
 * caller either wrapped in HttpRequestException or rethrown unchanged.
 */
package com.evernote.util;

import com.evernote.Evernote;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.net.http.HttpRequestException;
import com.evernote.util.condition.HttpClients;

import app.text.TextHelpers;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtil {
    protected static final TaggedLogger log = TaggedLogger.forClass(RequestUtil.class);

    /**
     * Computed once when the class loads. It turns on logging of the body on failures only for
     * debug builds that are not custom builds.
     */
    private static final boolean verboseLogging = AppLocator.features().isDebugBuild() && !Evernote.isCustomBuild();

    /**
     * With escalate true it uses the app's shared client; with false it takes a client from
     * HttpClients with the given settings. On success the caller owns the returned body and must
     * close it. Any failure, including the non-2xx and null-body exceptions thrown inside the try,
     * closes the body, is logged, and is rethrown wrapped in a new HttpRequestException.
     */
    private static okhttp3.ResponseBody executeRequest(okhttp3.Request request, boolean escalate) throws HttpRequestException {
        okhttp3.Response response = null;
        okhttp3.ResponseBody responseBody = null;


        try {
            if (escalate) {
                response = AppLocator.httpClient().newCall(request).execute();
            } else {
                response = HttpClients.getClient(false, false, true, 20, 0, 0).newCall(request).execute();
            }
            responseBody = response.body();

            if (!response.isSuccessful()) {
                throw new HttpRequestException("HTTP Response code: " +
                                    response.code());
            }

            if (responseBody == null) {
                throw new HttpRequestException("Response body was null");
            }

            return responseBody;
        } catch (Exception e) {
            okhttp3.internal.Util.closeQuietly(responseBody);
            log.info(TextHelpers.newBuilderWith("Failure trying to request url: ").append(request.url()).append(" : ").append(e.getMessage()).toString(), e);
            throw new HttpRequestException(e);
        }
    }

    public static okhttp3.Request.Builder createLocalizedRequest(String url) {
        okhttp3.Request.Builder request = EInkGlHelper.buildRequest(url);
        Locale loc = Locale.getDefault();
        if (loc == null) {
            // A null default locale falls back to Locale.CHINA, so the header is always set from
            // some locale.
            loc = Locale.CHINA;
        }
        log.debug(TextHelpers.newBuilderWith("locale=").append(loc.toString()).toString(), null);

        // replace underscore with hyphen
        String locStripped = loc.toString().replace("_", "-");
        TextHelpers.logConcatError("locale after modification=", locStripped, log, null);
        try {
            // Example: a default locale of en_US becomes "en-US", which URL encoding leaves
            // unchanged. If encoding throws, the error is logged and the request is returned
            // without the header.
            request.addHeader("Accept-Language",
                      URLEncoder.encode(locStripped, "UTF-8")
            );
        } catch (Exception e) {
            log.error("couldn't set Accept-Language header", e);
        }

        return request;
    }

    /** requestJson, for callers that also handle a failure of the transport. */
    public static JSONObject executeForJson(okhttp3.Request request) throws IOException, com.evernote.thrift.transport.TTransportException, JSONException {
        return requestJson(request);
    }

    /**
     * The body is closed in the finally block on both paths. If reading the string failed,
     * bodyString stays null, so the verbose log shows "null". Exceptions are rethrown unchanged
     * after logging.
     */
    public static JSONObject requestJson(okhttp3.Request request) throws HttpRequestException, IOException, JSONException {
        okhttp3.ResponseBody faultyBody = null;
        String bodyString = null;

        try {
            faultyBody = executeRequest(request, true);
            bodyString = faultyBody.string();
            return new JSONObject(bodyString);
        } catch (Exception exc) {
            if (verboseLogging) {
                log.warn("requestForJSON - exception thrown: ", exc);
                log.warn("requestForJSON - exception with responseBody = " +
                              (faultyBody == null ? "null" : bodyString), null);
            }
            throw exc;
        } finally {
            okhttp3.internal.Util.closeQuietly(faultyBody);
        }
    }
}
