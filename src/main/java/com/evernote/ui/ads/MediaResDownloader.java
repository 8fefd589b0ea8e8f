/*
 * Downloads media files for ads through Glide and keeps a copy of each in the media resource
 * directory, under a file name that MediaResNames derives from the URL. One shared instance is
 * reached through getInstance. download skips a URL whose copy already exists. Otherwise it
 * submits a download-only Glide request whose listener copies the fetched file into place and
 * reports to the optional callback. retryPending calls download again, with no callback, for each
 * stored URL.
 */
package com.evernote.ui.ads;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.FileUtils2;
import com.evernote.util.AppLocator;

import app.text.TextHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MediaResDownloader {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(MediaResDownloader.class);
    private List<String> pendingUrls = new ArrayList<>();
    private MediaResDownloader() {

    }
    private static class SingletonHolder {
        /**
         * The JVM initialises this when SingletonHolder is first loaded, which happens on the
         * first getInstance call, so creation is lazy and thread-safe without explicit locking.
         */
        private static MediaResDownloader INSTANCE = new MediaResDownloader();
    }
    public static MediaResDownloader getInstance() {
        return MediaResDownloader.SingletonHolder.INSTANCE;
    }

    /**
     * Synchronized on this instance; each download call starts an asynchronous request, so the
     * loop returns before any download finishes.
     */
    public synchronized void retryPending() {
        for (int i = 0; i < pendingUrls.size(); i++) {
            download(pendingUrls.get(i), null);
        }

    }
    public void download(final String url, final DownloadCallback callback) {
        //本地文件是否肯定，有了就不下载了
        File fileName = new File(AppLocator.file().getMediaResDir(), MediaResNames.toFileName(url));
        // When the copy already exists the method returns at once and the callback is never
        // called.
        if (fileName.exists()) {
            return;
        }

        RequestBuilder<File> requestBuilder = Glide
                .with(Evernote.getAppContext())
                .downloadOnly();
        requestBuilder.listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                LOG.info(TextHelpers.newBuilderWith("ads_flows MediaResDownloader 下载失败 : ")
                        .append(MediaResNames.toFileName(url)).toString(), null);
                // the callback is forwarded to the listener
                DownloadCallback localCallback = callback;
                if (localCallback != null) {
                    localCallback.onFailure();
                }
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                // resource is the file Glide fetched; it is copied into the media directory so the
                // existence check above finds it next time, but onSuccess still receives resource
                // rather than the copy.
                FileUtils2.copyFile(resource, new File(AppLocator.file().getMediaResDir(), MediaResNames.toFileName(url)));
                LOG.info(TextHelpers.newBuilderWith("ads_flows MediaResDownloader 下载成功 : ")
                        .append(MediaResNames.toFileName(url)).toString(), null);
                // the callback is forwarded to the listener
                DownloadCallback localCallback = callback;
                if (localCallback != null) {
                    localCallback.onSuccess(resource);
                }
                // Returning true tells Glide the listener handled the result, so the target is not
                // notified; onLoadFailed returns false and leaves failure handling to Glide's
                // default path.
                return true;
            }
        });

        requestBuilder.load(url);
        // submit with no size requests the original size and runs asynchronously; the returned
        // future is not kept, so results arrive only through the listener.
        requestBuilder.submit();
        TextHelpers.logConcatWarning("ads_flows MediaResDownloader 开始下载 : ",url,LOG, null);
    }
    public interface DownloadCallback {
         void onSuccess(File file);
         void onFailure();
    }
}
