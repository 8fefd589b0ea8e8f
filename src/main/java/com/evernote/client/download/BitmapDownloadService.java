package com.evernote.client.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evernote.client.AbstractAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.util.AppLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads an account's note resources and images, to a file or decoded as a bitmap. A resource
 * is read through the session that can see its note: the single-note share or public link named in
 * the extras, else the account's own. Addresses outside the service are fetched without the
 * account's token.
 */
public class BitmapDownloadService {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(BitmapDownloadService.class);

    /** Status handed to the listener when the download finished. */
    public static final int STATUS_DONE = 20;
    /** Status handed to the listener when the download failed. */
    public static final int STATUS_FAILED = 21;

    private final AbstractAccount account;

    public BitmapDownloadService(AbstractAccount account) {
        this.account = account;
    }

    /** Downloads {@code uri} into the file at {@code path} and returns when it is there. */
    public void download(Uri uri, String path, Map<String, Object> extras) throws Exception {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File partial = new File(path + ".part");
        try (OutputStream out = new FileOutputStream(partial)) {
            read(uri, extras, out);
        } catch (Exception e) {
            partial.delete();
            throw e;
        }
        if (!partial.renameTo(file)) {
            partial.delete();
            throw new IOException("Couldn't move the download to " + path);
        }
    }

    /** Downloads {@code uri} into {@code path} on a worker thread; the result holds the path. */
    public void downloadAsync(final Uri uri, final String path, final AsyncBitmapListener listener,
                              final Object cbParam, final Map<String, Object> extras) {
        final long requestTime = System.currentTimeMillis();
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                int status = STATUS_DONE;
                try {
                    download(uri, path, extras);
                } catch (Exception e) {
                    LOG.error("downloadAsync - couldn't download " + uri, e);
                    status = STATUS_FAILED;
                }
                deliver(listener, uri, status, cbParam, requestTime, new Object[]{path});
            }
        });
    }

    /**
     * Downloads {@code uri} on a worker thread and decodes it with {@code options}; the result holds
     * the bitmap. With a {@code path} the downloaded bytes are also kept in that file.
     */
    public void startAsyncBitmapDownload(final Uri uri, final BitmapFactory.Options options, final Object cbParam,
                                         final AsyncBitmapListener listener, final String path,
                                         final Map<String, Object> extras) {
        final long requestTime = System.currentTimeMillis();
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    read(uri, extras, out);
                    byte[] bytes = out.toByteArray();
                    if (path != null) {
                        try (OutputStream file = new FileOutputStream(path)) {
                            file.write(bytes);
                        }
                    }
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                } catch (Exception e) {
                    LOG.error("startAsyncBitmapDownload - couldn't download " + uri, e);
                }
                deliver(listener, uri, bitmap != null ? STATUS_DONE : STATUS_FAILED, cbParam, requestTime,
                        bitmap != null ? new Object[]{bitmap} : new Object[0]);
            }
        });
    }

    private static void deliver(AsyncBitmapListener listener, Uri uri, int status, Object cbParam, long requestTime,
                               Object[] result) {
        if (listener != null) {
            listener.onResult(uri, status, cbParam, requestTime, result);
        }
    }

    private void read(Uri uri, Map<String, Object> extras, OutputStream out) throws Exception {
        String url = uri.toString();
        BaseSession session = sessionFor(extras);
        String prefix = session.getPrefixUrl();
        if (prefix != null && url.startsWith(prefix)) {
            session.readResource(url, out);
            return;
        }
        Response response = AppLocator.httpClient().newCall(EInkGlHelper.buildAuthRequest(url, null).build()).execute();
        ResponseBody body = response.body();
        try {
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP Response code: " + response.code());
            }
            InputStream in = body.byteStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }

    private BaseSession sessionFor(Map<String, Object> extras) throws Exception {
        EvernoteSession session = EvernoteService.getSessionForAccount(account);
        if (extras == null) {
            return session;
        }
        Object storeUrl = extras.get("SINGLE_NOTE_STORE_URL");
        if (storeUrl != null) {
            return session.getSingleSession((String) storeUrl, (String) extras.get("note_guid"));
        }
        Object publicUrl = extras.get("PUBLIC_NOTE_URL");
        if (publicUrl != null) {
            return session.getSingleSessionForPublicNote(PublicNoteUrl.fromString((String) publicUrl));
        }
        return session;
    }
}
