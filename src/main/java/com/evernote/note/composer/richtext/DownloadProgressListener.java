/*
 * Reports the download of one attachment back into the composer. A callback that is not done
 * forwards a progress fraction to publishDownloadProgress. The final callback marks the attachment
 * loaded, resends it through the editor's rich text bridge with three true flags, calls
 * completeResourceDownload for resourceKey and records a log line. The attachment must be an
 * AttachmentCe, since the done branch casts it.
 */
package com.evernote.note.composer.richtext;

import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.script.AttachmentCe;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.condition.HttpClients;

import app.text.TextHelpers;
import app.progress.ProgressListener;
import app.note.wave.RichTextBridge;

import java.util.ArrayList;

class DownloadProgressListener implements ProgressListener {
    final RichTextComposerCe composer;
    final Attachment attachment;
    final String resourceKey;

    DownloadProgressListener(RichTextComposerCe composer, Attachment attachment, String resourceKey) {
        this.composer = composer;
        this.attachment = attachment;
        this.resourceKey = resourceKey;
    }

    @Override
    public void onProgress(long bytesRead, long contentLength, boolean done) {
        // Multiplying by 1.0f makes the division floating point: 512 of 2048 bytes gives 0.25. A
        // contentLength of 0 yields NaN or Infinity rather than an exception.
        final float progress = (bytesRead * 1.0f / contentLength);

        RichTextComposerCe.LOGGER.debug(TextHelpers.newBuilderLong("bytesRead = ", bytesRead, ",contentLength = ")
                .append(contentLength).append(",done = ").append(done)
                .append(",progress = ").append(progress)
                .toString(), null);

        if (done) {
            ((AttachmentCe) attachment).loadState = "loaded";

            final ArrayList<AttachmentCe> list = new ArrayList<>();
            list.add((AttachmentCe) attachment);

            RichTextBridge bridge = composer.editorEventHub.getEditor().getRichTextBridge();
            if (bridge == null) {
                throw null;
            }
            bridge.sendAttachments(list, true, true, true);

            RichTextComposerCe.completeResourceDownload(composer, resourceKey);

            TaggedLogger.record(TextHelpers.newBuilderWith("downloadResource():: done ")
                            .append(resourceKey).toString()
                    + TextHelpers.newBuilderWith(", ")
                    .append(HttpClients.getDefaultClient()).toString());
        } else {
            // Only unfinished callbacks publish a fraction; the final one takes the completion
            // path instead.
            RichTextComposerCe.publishDownloadProgress(composer, resourceKey, progress);
        }
    }
}
