/*
 * Stores locally supplied clip HTML in an app cache directory under an id, and represents such a
 * clip as a ClipRecord of mode LOCAL. saveLocalClip writes the file when the clip draft is built.
 * cacheFile maps the same id to the same path for later access, and prepare deletes that file.
 */
package com.evernote.clipper;

import static app.text.TextHelpers.concatTwo;
import static app.text.TextHelpers.createWithMarker;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LocalClip extends ClipRecord {
    protected static final TaggedLogger LOG2 = createWithMarker(LocalClip.class.getSimpleName(), "tag",
            LocalClip.class.getSimpleName(), null);
    protected final String fileName;
    protected String sourceLabel;

    public LocalClip(AbstractAccount account, String noteGuid, String noteLinkedNb, String noteTitle, String fileName) {
        super(account, noteGuid, noteLinkedNb, noteTitle, ClipRecord.ClipMode.LOCAL);
        this.fileName = fileName;
        sourceLabel = "local file";
    }

    /**
     * The id plus ".html" is the file name inside the "local-web-clipper" folder of the app cache
     * directory.
     */
    public static File cacheFile(String fileId) {
        File localDir = new File(Evernote.getAppContext().getCacheDir(), "local-web-clipper");
        return new File(localDir, concatTwo(fileId, ".html"));
    }

    /**
     * I/O errors are only logged, so callers cannot tell whether the file was written.
     */
    public static void saveLocalClip(String fileName, String headScript, CharSequence html) {
        File file = cacheFile(fileName);
        File localDir = file.getParentFile();

        OutputStream avaFile = null;
        try {
            if (!localDir.exists()) {
                if (!localDir.mkdirs()) {
                    throw new IOException();
                }
            }

            if (!file.exists()) {
                if (!file.createNewFile()) {
                    throw new IOException();
                }
            }

            // Opening the stream truncates an existing file, so reusing an id replaces earlier
            // content.
            avaFile = new FileOutputStream(file);

            // The head text is written before the optional html and body wrapper.
            if (!TextUtils.isEmpty(headScript)) {
                avaFile.write(headScript.getBytes());
            }

            final int LENGTH = 4 * 1024;
            final int exeCount = html.length();

            // Only the first 10 characters are checked for a leading "<html>"; anything else,
            // including leading whitespace, is wrapped, and empty content produces just the
            // wrapper.
            boolean needWrite = !html.subSequence(0, Math.min(10, html.length())).toString().startsWith("<html>");
            if (needWrite) {
                avaFile.write("<html><head></head><body>".getBytes());
            }

            int start = 0;
            int end;
            //逐渐写入
            for (; start < exeCount; start = end) {
                // The content is converted in chunks of 4096 characters rather than all at once:
                // 10000 characters give the ranges 0–4096, 4096–8192 and 8192–10000.
                end = Math.min(start + LENGTH, exeCount);       //写入位置
                avaFile.write(html.subSequence(start, end).toString().getBytes());
            }

            if (needWrite) {
                avaFile.write("</body></html>".getBytes());
            }

            avaFile.flush();
        } catch (IOException e) {
            LOG2.error("Could not write local clip info", e);
        } finally {
            try {
                if (avaFile != null) {
                    avaFile.close();
                }
            } catch (IOException ignore) {
            }
        }
    }

    @Nullable
    @Override
    public String getClipContent() {
        return WebClipUtils.getUserAgent(null);
    }

    @Override
    public void prepare() throws IOException {
        // Throws when the delete fails, which includes a file that is already gone, so a second
        // prepare on the same clip fails.
        File file = cacheFile(fileName);
        boolean result = file.delete();
        if (!result) {
            throw new IOException("could not delete file");
        }
    }
}
