/*
 * Turns a note sent by a web page into a saved new-note draft, first storing the page's Base64
 * resources as local attachments. start records the XML, content, notebook and host, and
 * setResourceTotal sets how many resources to expect. Each saveResource call writes one file,
 * attaches it and swaps its hash in the XML. When the count reaches the total, or the total is
 * zero, saveDraft builds a DraftNewNote through a DraftSourceAdapter reading these fields and
 * reports the outcome through onSaveFinished. cancelCreate sets a flag that turns any later save
 * into a failure report.
 */
package com.evernote.webdraft;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.database.type.Resource;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.AppLocator;
import com.evernote.util.StringUtils;

import app.text.TextHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NoteDraftSaver {
    protected static final TaggedLogger LOG;
    /**
     * Set only by cancelCreate; once true, saveDraft reports 0 instead of saving, and saveResource
     * no longer calls cancelCreate.
     */
    private boolean cancelled;
    private DraftNewNote draft;
    private DraftHost host;
    public String notebookGuid;
    String noteContent;
    /**
     * Rewritten by addResource as each attachment's hash replaces the page's hash; read by the
     * adapter when the draft asks for its Uri.
     */
    String noteXml;
    /**
     * Shared with the adapter, which hands this same list to the draft.
     */
    List<DraftResource> resources = new ArrayList();
    /**
     * Counts the resources processed; after each one it is compared with totalResourceCount.
     */
    private int savedResourceCount;
    private int totalResourceCount;

    static {
        String simpleName = NoteDraftSaver.class.getSimpleName();
        LOG = TextHelpers.newLogger(simpleName, "tag", simpleName, null);
    }

    public interface DraftHost {
    }

    // Decodes Base64 data and writes the bytes to the given path.
    private void decodeToFile(String data, String path) {
        FileOutputStream fos = null;
        try {
            // Flag 0 is Base64.DEFAULT; decoding or write errors go to the Exception branch and
            // are logged, not thrown, so saveResource carries on with whatever file exists.
            byte[] b = Base64.decode(data, 0);
            fos = new FileOutputStream(path);
            fos.write(b);
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ie) {
                    LOG.error("" + ie.getMessage(), null);
                }
            }
        } catch (Exception e) {
            LOG.error("" + e.getMessage(), null);
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ie2) {
                    LOG.error("" + ie2.getMessage(), null);
                }
            }
        } catch (Throwable th) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ie3) {
                    LOG.error("" + ie3.getMessage(), null);
                }
            }
            // Errors other than Exception are rethrown after the stream is closed.
            throw th;
        }
    }

    /**
     * Cuts at the first question mark, so img.png?v=2 gives img.png; null or empty input gives an
     * empty string, never null.
     */
    private String stripQuery(String in) {
        if (StringUtils.isNullOrEmpty(in)) {
            return "";
        }
        String out = in;
        int start = out.indexOf("?");
        if (start != -1) {
            return out.substring(0, start);
        }
        return out;
    }

    public void cancelCreate() {
        // Set first so that a saveDraft arriving later sees the cancellation.
        this.cancelled = true;
        try {
            if (this.draft != null) {
                // If discard throws IOException, the exception is logged and the host is not
                // notified.
                this.draft.discard();
            }
            if (this.host != null) {
                ((OfficialNotebookWebActivity) this.host).onSaveFinished(0);
            }
        } catch (IOException e) {
            LOG.error("cancelCreateNote:: exception: " + e.getMessage(), null);
        }
    }

    public void start(String content, String guid, String xml, DraftHost host2) {
        AbstractAccount account = AppLocator.accountManager().getAccount();
        // When xml is null or empty nothing is stored and no dialog is shown, so any earlier
        // values stay.
        if (!StringUtils.isNullOrEmpty(xml)) {
            if (StringUtils.isNullOrEmpty(guid)) {
                // An empty guid falls back to the account's default notebook.
                guid = account.info().getDefaultNotebookGuid();
            }
            this.noteContent = content;
            this.noteXml = xml;
            this.notebookGuid = guid;
            this.host = host2;
            ((OfficialNotebookWebActivity) host2).betterShowDialog(830);
        }
    }

    public void saveResource(com.evernote.officialnotebook.model.Resource resource) {
        try {
            // Example: a source a/b/photo 1.png?w=2 strips to a/b/photo 1.png, giving ext .png
            // and, from the last slash, /photo 1; the slash and space both become _, so name is
            // _photo_1. Without a dot ext stays null, and without a slash name stays null.
            String scrStrip = stripQuery(resource.src);
            String ext = null;
            int dot = scrStrip.lastIndexOf(".");
            if (dot != -1) {
                ext = scrStrip.substring(dot);
            }
            String extName = ext;
            String src = stripQuery(resource.src);
            String name = null;
            int slash = src.lastIndexOf("/");
            if (slash != -1) {
                String out = src.substring(slash);
                int dot2 = out.lastIndexOf(".");
                if (dot2 != -1) {
                    out = out.substring(0, dot2);
                }
                name = out;
            }
            if (name != null) {
                name = name.replaceAll("[^a-zA-Z0-9.-]", "_");
            }
            File file = DeviceHelper.createResourceFile(name, extName);
            // Decoding happens only when a file was created.
            if (file != null) {
                decodeToFile(resource.value, file.getAbsolutePath());
            }
            addResource(file, resource.hash);
            // Counted even when addResource logged an IOException and attached nothing.
            this.savedResourceCount++;
            // This check runs only here and in setResourceTotal, so the total must be set before
            // the last resource arrives; with a total of 3, the third call triggers saveDraft.
            if (this.savedResourceCount == this.totalResourceCount) {
                saveDraft();
            }
        } catch (Exception e) {
            LOG.error("saveResource:: exception: " + e.getMessage(), null);
            // The flag stops a second failing resource from cancelling again.
            if (!this.cancelled) {
                cancelCreate();
            }
        }
    }

    public void setResourceTotal(int total) {
        this.totalResourceCount = total;
        // With zero resources saveResource is never reached, so the draft is saved at once.
        if (total == 0) {
            saveDraft();
        }
    }


    private void saveDraft() {
        try {
            if (!this.cancelled) {
                // The adapter reads noteXml, resources and noteContent from this object, so every
                // resource must already be applied at this point.
                this.draft = new DraftNewNote(Evernote.getAppContext(), null, this.notebookGuid, false, false, new DraftSourceAdapter(this), AppLocator.accountManager().getAccount());
                // After the save request the host receives 1; on cancellation or any exception it
                // receives 0.
                this.draft.requestSaveAndDone();
                if (this.host != null) {
                    ((OfficialNotebookWebActivity) this.host).onSaveFinished(1);
                }
            } else if (this.host != null) {
                ((OfficialNotebookWebActivity) this.host).onSaveFinished(0);
            }
        } catch (Exception e) {
            LOG.error("saveDraft:: exception: " + e.getMessage(), null);
            if (this.host != null) {
                ((OfficialNotebookWebActivity) this.host).onSaveFinished(0);
            }
        }
    }

    // Attaches the file and replaces the page's hash in the note XML with the attachment's hash.
    private void addResource(File file, String hash) {
        try {
            Resource attachment = new Attachment(Evernote.getAppContext(), Uri.fromFile(file), null);
            String newHash = attachment.getHashHex();
            if (!TextUtils.isEmpty(this.noteXml)) {
                // hash is used as a regular expression and every match is replaced, so a hash that
                // appears in two tags is rewritten in both.
                this.noteXml = this.noteXml.replaceAll(hash, newHash);
            }
            ((List) this.resources).add(attachment);
        } catch (IOException e) {
            // On failure, the list and the XML stay unchanged for this resource.
            LOG.error("updateResources:: exception: " + e.getMessage(), null);
        }
    }
}
