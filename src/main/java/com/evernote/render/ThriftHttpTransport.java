/*
 * Collects an outgoing Thrift request through write() into a SpillBuffer, then open() sends it as
 * one HTTP POST through the app's shared HTTP client and keeps the response body open so read()
 * can stream it back. Calls must follow the order write, open, read: open() resets the buffer when
 * it finishes, so each request needs a fresh set of writes. Headers set through putHeader or
 * addHeaders are stored in one shared map, and that map is copied onto every attempt. Failures
 * caused by a closed connection are retried up to HttpClients.maxRetries extra times.
 */
package com.evernote.render;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs.TestPrefs;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.AppLocator;
import com.evernote.util.condition.HttpClients;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;

/**
 * customized TTransport that posts the buffered request over HTTP and loads the response data
 */
public class ThriftHttpTransport extends TTransport {

    /**
     * Holds the request bytes until open(). The writeTo code below reads it either from spillFile
     * or from memory, depending on isFileBacked().
     */
    protected final SpillBuffer buffer;

    private URL url;
    protected Map<String, String> headers;

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(ThriftHttpTransport.class);

    /**
     * Kept only so it can be closed later; read() uses responseStream. Both stay null until open()
     * succeeds and are set back to null by close().
     */
    private ResponseBody responseBody = null;
    private InputStream responseStream;

    protected static final MediaType THRIFT_MEDIA_TYPE = MediaType.parse("application/x-thrift");

    public ThriftHttpTransport(String url, File spillDir) throws TTransportException {
        try {
            this.url = new URL(url);
            // Memory threshold is one sixty-fourth of the maximum heap, so a 256 MiB heap gives a
            // 4 MiB buffer.
            final int bufferSize = (int) (Runtime.getRuntime().maxMemory() / 64);
            buffer = new SpillBuffer(spillDir, bufferSize);

            // Uses the same rule as getFeatureVersion(). Any failure here, including a malformed
            // URL, is rethrown as a TTransportException.
            boolean report = TestPrefs.forceReportSpacyClient.value();
            putHeader("X-Feature-Version", report ? "3" : "2");
        } catch (Throwable t) {
            throw new TTransportException(t);
        }
    }

    @NonNull
    public static String getFeatureVersion() {
        // Reads the preference each time it is called, so the result can differ from the header
        // stored when the transport was built.
        boolean report = TestPrefs.forceReportSpacyClient.value();
        return report ? "3" : "2";
    }

    @Override
    public void close() {
        // Once the fields are null, a later read() fails with "Response buffer is empty".
        Util.closeQuietly(buffer);
        Util.closeQuietly(responseBody);
        responseBody = null;
        responseStream = null;
    }

    @Override
    public void open() throws TTransportException {
        // Drops any response left over from an earlier call before making a new request.
        Util.closeQuietly(responseBody);
        responseBody = null;
        responseStream = null;

        // Only retries after a closed connection increase retryCount; start is used for the timing
        // in the log messages.
        int retryCount = 0;
        long start = System.currentTimeMillis();
        try {
            while (true) {
                ResponseBody body = null;
                try {
                    Request.Builder builder = new Request.Builder();
                    builder.url(url.toExternalForm());
                    builder.addHeader("Cache-Control", "no-transform");
                    builder.addHeader("Accept", THRIFT_MEDIA_TYPE.toString());
                    builder.addHeader("Accept-Encoding", "identity");
                    // Custom headers are added after the defaults with addHeader, so a custom
                    // header with the same name is sent as well and does not replace the default.
                    if (null != headers) { // set headers
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            builder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }
                    // A new request body is built on every pass of the loop, so a retry writes the
                    // buffered bytes again.
                    builder.method("POST", new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            // A stored Content-Type header overrides the default Thrift media
                            // type.
                            if (headers != null && headers.containsKey("Content-Type")) {
                                return MediaType.parse(headers.get("Content-Type"));
                            }
                            return THRIFT_MEDIA_TYPE;
                        }

                        @Override
                        public void writeTo(BufferedSink sink) throws IOException {
                            final SpillBuffer spill = buffer;
                            spill.close();
                            if (spill.isFileBacked()) {
                                // The contents of the buffer are stored in a file.
                                sink.writeAll(Okio.source(spill.spillFile));
                            } else {
                                // For a memory-backed buffer, contents is used when present.
                                // Otherwise a byte array is built, either from the spill file into
                                // the reusable scratch array or from memoryStream.
                                byte[] buf = spill.contents;
                                if (buf == null) {
                                    spill.close();
                                    if (spill.isFileBacked()) {
                                        byte[] scratch = spill.scratch;
                                        // Scratch is reused when it is large enough, for example
                                        // 16 bytes for a 10-byte body, so it can be longer than
                                        // size.
                                        if (scratch == null || scratch.length < spill.size) {
                                            scratch = spill.scratch = new byte[spill.size];
                                        }
                                        // Read the whole spill file into the scratch array.

                                        int i, bytes, remaining;

                                        i = 0;
                                        remaining = spill.size;
                                        InputStream is = null;
                                        try {
                                            is = new FileInputStream(spill.spillFile);
                                            // A single read can return fewer bytes than asked for,
                                            // so the offset moves by the amount read. For size
                                            // 100, reads of 60 and then 40 end with remaining at
                                            // 0. The loop stops early at end of file.
                                            while (remaining > 0 && (bytes = is.read(scratch, i, remaining)) >= 0) {
                                                remaining -= bytes;
                                                i += bytes;
                                            }
                                        } finally {
                                            Util.closeQuietly(is);
                                        }
                                        spill.contents = spill.scratch;
                                    } else {
                                        spill.contents = spill.memoryStream.toByteArray();
                                    }
                                    buf = spill.contents;
                                }
                                // Writes only size bytes, because the array may be longer than the
                                // data.
                                sink.write(buf, 0, spill.size);
                            }
                        }
                    });
                    Request request = builder.build();
                    LOGGER.info("Requesting: " + url + " - " + this + " +++++++++++++++", null);
                    Response response = AppLocator.httpClient().newCall(request).execute();
                    body = response.body();
                    // A response counts as successful only when the code is 2xx, a body exists and
                    // its content type equals the Thrift media type. A wrong content type or a
                    // missing body is turned into a TTransportException.
                    if (response.isSuccessful() && body != null) { // 2xx response range
                        if (THRIFT_MEDIA_TYPE.equals(body.contentType())) {
                            responseStream = body.byteStream();
                            responseBody = body;
                            break;
                        }
                        Util.closeQuietly(body);
                        throw new TTransportException("Unexpected response content type: " + body.contentType() + ", response code: " + response.code());
                    } else { // not 2xx, or no body
                        Util.closeQuietly(body);
                        body = null;
                        throw new TTransportException(response.isSuccessful() ?
                                "Empty response body, response code: " + response.code() :
                                "Unexpected HTTP response code: " + response.code());
                    }
                } catch (Exception e) {
                    LOGGER.warn("Failed in: " + (System.currentTimeMillis() - start) + "ms " +
                            this + " ---------------", e);
                    Util.closeQuietly(body);
                    responseBody = null;
                    // Only closed-connection errors are retried. With maxRetries of 2, the third
                    // failure makes retryCount 3, which exceeds 2 and throws, so at most three
                    // attempts are made.
                    if(HttpClients.isConnectionClosed(e)) {
                        retryCount++;
                        final int maxRetry = HttpClients.maxRetries;
                        if(retryCount > maxRetry) {
                            LOGGER.warn("Connection ended abruptly but have hit max retries", e);
                            throw new TTransportException(e);
                        }
                        LOGGER.warn("Connection ended abruptly, so retry " + this +" ---------------", e);
                        continue; // hasn't hit max retry yet so go again
                    }
                    // Transport exceptions thrown above are passed on unchanged so their messages
                    // are kept.
                    if (e instanceof TTransportException) {
                        throw (TTransportException) e;
                    }
                    throw new TTransportException(e);
                }
            }
            // Reached only after the break, so responseBody is not null here.
            LOGGER.info("Response received in: " + (System.currentTimeMillis() - start) + "ms of " +
                    responseBody.contentLength() + " bytes " + this + " +++++++++++++++", null);
        } finally {
            // clean the buffer after sending it off
            try {
                // Runs after success or final failure, but not between retries, so every attempt
                // still sends the full buffer. Errors from the reset are ignored.
                buffer.reset();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        // Reading before a successful open() or after close() fails here.
        if (responseStream == null) {
            throw new TTransportException("Response buffer is empty, no request.");
        }

        try {
            final int got = responseStream.read(buf, off, len);
            // End of stream is reported as an exception rather than -1. A normal call may still
            // return fewer bytes than len.
            if (got == -1) {
                throw new TTransportException("No more data available.");
            }
            return got;
        } catch (IOException thrift) {
            LOGGER.error("read buf=" + buf.length
                    + " off=" + off
                    + " len=" + len + this, thrift);

            // close the transport before failing
            close();

            throw new TTransportException(thrift);
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        try {
            // Only adds the bytes to the buffer; nothing is sent until open().
            buffer.write(buf, off, len);
        } catch (IOException e) {
            throw new TTransportException(e);
        }
    }

    /**
     * Map entries go through putHeader, so they replace existing keys. A non-empty auth value is
     * stored afterwards as the Cookie header "auth=<value>", replacing any Cookie value given in
     * the map.
     */
    public void addHeaders(Map<String, String> headers, String auth) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                putHeader(entry.getKey(), entry.getValue());
            }
        }
        if (!TextUtils.isEmpty(auth)) {
            putHeader("Cookie", "auth=" + auth);
        }
    }

    /**
     * The map is created on first use; putting an existing key replaces its value.
     */
    public void putHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(key, value);
    }
}
