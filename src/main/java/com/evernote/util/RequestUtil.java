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

    private static final boolean verboseLogging = AppLocator.features().isDebugBuild() && !Evernote.isCustomBuild();

    /**
     * When escalate is false, a separately configured client from HttpClients is used instead of
     * the global one; non-success codes and null bodies are turned into HttpRequestException.
     */
    private static l.f0 executeRequest(l.b0 request, boolean escalate) throws HttpRequestException {
        l.e0 response = null;
        l.f0 responseBody = null;


        try {
            if (escalate) {
                response = AppLocator.httpClient().a(request).execute();
            } else {
                response = HttpClients.getClient(false, false, true, 20, 0, 0).a(request).execute();
            }
            responseBody = response.a();

            if (!response.E()) {
                throw new HttpRequestException("HTTP Response code: " +
                                    response.r());
            }

            if (responseBody == null) {
                throw new HttpRequestException("Response body was null");
            }

            return responseBody;
        } catch (Exception e) {
            // Closes the body on every failure, then wraps the exception, including the
            // HttpRequestExceptions thrown above.
            l.k0.e_2.g(responseBody);
            log.info(TextHelpers.newBuilderWith("Failure trying to request url: ").append(request.k()).append(" : ").append(e.getMessage()).toString(), e);
            throw new HttpRequestException(e);
        }
    }

    public static l.b0.a createLocalizedRequest(String url) {
        l.b0.a request = EInkGlHelper.buildRequest(url);
        Locale loc = Locale.getDefault();
        // A null default locale falls back to Locale.CHINA.
        if (loc == null) {
            loc = Locale.CHINA;
        }
        log.debug(TextHelpers.newBuilderWith("locale=").append(loc.toString()).toString(), null);

        // replace underscore with hyphen
        String locStripped = loc.toString().replace("_", "-");
        TextHelpers.logConcatError("locale after modification=", locStripped, log, null);
        try {
            request.a("Accept-Language",
                      URLEncoder.encode(locStripped, "UTF-8")
            );
        } catch (Exception e) {
            log.error("couldn't set Accept-Language header", e);
        }

        return request;
    }

    public static JSONObject requestJson(l.b0 request) throws HttpRequestException, IOException, JSONException {
        l.f0 faultyBody = null;

        try {
            faultyBody = executeRequest(request, true);
            // The finally block closes the body whether or not parsing succeeds, so the body is
            // read only inside this method.
            return new JSONObject(faultyBody.E());
        } catch (Exception exc) {
            // Logs the response body only when verbose logging is on and the body was obtained.
            if (verboseLogging) {
                log.warn("requestForJSON - exception thrown: ", exc);
                log.warn("requestForJSON - exception with responseBody = " +
                              (faultyBody == null ? "null" : faultyBody.E()), null);
            }
            throw exc;
        } finally {
            l.k0.e_2.g(faultyBody);
        }
    }
}
