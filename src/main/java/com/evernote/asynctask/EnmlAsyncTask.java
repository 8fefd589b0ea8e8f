/*
 * Repairs a note's stored ENML in one of two ways: it reverts the draft, or it rewrites the
 * content as plain-text paragraphs and then recovers the note. Both public entry points wrap their
 * work in a Job and pass it to start. start runs the Job on a new thread or inline, and posts the
 * outcome to the main looper either way. writePlainText holds the note's editing lock for the
 * whole read, convert and write cycle.
 */
package com.evernote.asynctask;

import android.os.Handler;
import android.os.Looper;

import com.evernote.client.AbstractAccount;
import com.evernote.enml.EnmlConverter;
import com.evernote.enml.validator.EnmlValidator;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.composer.draft.EditingSessionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Mends a note whose content failed the ENML check (the note view's repair dialog): back to the
 * previous version of its draft, or down to its plain text. The work runs off the main thread
 * when asked; the callback hears, on the main thread, the note's guid or the error.
 */
public class EnmlAsyncTask {

    private static final TaggedLogger LOG = TaggedLogger.forClass(EnmlAsyncTask.class);

    /**
     * Header written before the generated divs; with ENML_END it wraps every rebuilt body.
     */
    private static final String ENML_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>";

    private static final String ENML_END = "</en-note>";

    interface Job {
        void run() throws Exception;
    }

    private final AbstractAccount account;

    private final AsyncCallback<String> callback;

    /**
     * Bound to the main looper, so the callback runs on the main thread even when start ran the
     * job inline on some other thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public EnmlAsyncTask(AbstractAccount account, AsyncCallback<String> callback) {
        this.account = account;
        this.callback = callback;
    }

    /** Puts the draft's previous content back (draftPath: the draft folder, null for the note's own). */
    public void revertToLastVersion(final String noteGuid, final boolean linked, boolean async, final String draftPath) {
        start(noteGuid, async, new Job() {
            @Override
            public void run() throws Exception {
                EnmlValidator.revertDraftToHtml(account, noteGuid, linked, draftPath);
            }
        });
    }

    /** Keeps only the text of the note's content, one paragraph a line, and renders it again. */
    public void convertToPlainText(final AbstractAccount account, final String noteGuid, final boolean linked,
                                   boolean async) {
        start(noteGuid, async, new Job() {
            @Override
            public void run() throws Exception {
                writePlainText(account, noteGuid, linked);
                EnmlValidator.recoverNote(account, noteGuid, linked);
            }
        });
    }

    /**
     * Reads the note's ENML file, turns it into plain text, and writes one div per text line; an
     * empty line becomes a div holding <br/>.
     */
    static void writePlainText(AbstractAccount account, String noteGuid, boolean linked) throws Exception {
        // Locked before the read so the read and the replace cover the same content; the finally
        // block releases the lock even when conversion or writing throws.
        EditingSessionManager.getInstance().lockEditing(noteGuid);
        try {
            File enml = new File(account.getLinkedNoteProvider().getEnmlPath(noteGuid, linked, false, false));
            String text;
            try (Reader in = new InputStreamReader(new FileInputStream(enml), StandardCharsets.UTF_8)) {
                text = new EnmlConverter().toPlainText(in);
            }
            StringBuilder out = new StringBuilder(text.length() + 256).append(ENML_START);
            // Limit -1 keeps trailing empty strings: "a\n\nb" gives ["a", "", "b"], so the result
            // is <div>a</div><div><br/></div><div>b</div>, and "a\n" still yields two divs.
            for (String line : text.split("\n", -1)) {
                out.append("<div>").append(line.isEmpty() ? "<br/>" : EnmlConverter.encodeText(line, false))
                        .append("</div>");
            }
            out.append(ENML_END);
            // The full body is written to a sibling temp file first and only then renamed over the
            // original; a failed rename throws, so start reports an error instead of a guid-only
            // success.
            File temp = new File(enml.getPath() + ".temp");
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
                writer.write(out.toString());
            }
            if (!temp.renameTo(enml)) {
                throw new java.io.IOException("could not replace the content of " + noteGuid);
            }
        } finally {
            EditingSessionManager.getInstance().unlockEditing(noteGuid);
        }
    }

    /**
     * A caught exception is logged and handed to the callback as its error; the callback always
     * gets the guid as its result, whether or not the job failed.
     */
    private void start(final String noteGuid, boolean async, final Job job) {
        Runnable work = new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    job.run();
                } catch (Exception e) {
                    LOG.error("ENML repair of " + noteGuid + " failed", e);
                    error = e;
                }
                // A final copy is needed because error is reassigned above and the posted inner
                // Runnable can only capture effectively final locals.
                final Exception result = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result, noteGuid);
                        }
                    }
                });
            }
        };
        if (async) {
            new Thread(work, "EnmlAsyncTask").start();
        } else {
            work.run();
        }
    }
}
