/*
 * Receives NoteListener callbacks and turns a Note and its resources into a saved draft.
 * onNoteAdded gives a resource new identifiers, onNoteUpdated writes a resource body to disk and
 * attaches it, and onNoteDeleted fills in the notebook, fixes the title, writes the ENML content
 * to a file, wraps everything as a QuickSendDraft and asks DraftNewNote to save it. Resource file
 * paths are cached by resource guid in an LRU cache shared by writing and draft building. The
 * outcome reaches SaveListener through QuickSendDraft.update, or directly when preparing the save
 * throws.
 */
package com.evernote.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.evernote.Evernote;
import com.evernote.android.multishotcamera.util.IoUtil;
import app.text.TextHelpers;
import com.evernote.client.AbstractAccount;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.database.type.Resource;
import com.evernote.location.Position;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DefaultDraftHandler;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftHandler;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.account.LogFile;
import com.evernote.account.Note;
import com.evernote.account.NoteResource;
import com.evernote.account.ReminderSpec;
import com.evernote.edam.type.ResourceAttributes;
import com.obnevio.voicenote.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuickSendSaver implements NoteListener {

  protected static final TaggedLogger LOG = TaggedLogger.forClass(QuickSendSaver.class);

  private final Context context;
  private final AbstractAccount account;
  private final String notebookGuid;
  private final String parentGuid;
  private final String sourceTag;
  /**
   * Maps a resource guid to its file, holding at most 20 entries; an evicted path is recomputed
   * from the body hash on the next lookup.
   */
  private final LruCache<String, File> fileCache;
  private final SaveListener callback;
  /**
   * Passed to requestSave as its keep-draft argument; false until setKeepDraft is called.
   */
  private boolean keepDraft;

  public QuickSendSaver(Context context, AbstractAccount account,
      @Nullable String sourceTag, String notebookGuid, @Nullable String parentGuid,
      SaveListener callback)
  {
    this.context = context;
    this.account = account;
    this.notebookGuid = notebookGuid;
    this.parentGuid = parentGuid;
    this.sourceTag = sourceTag;
    fileCache = new LruCache<>(20);
    this.callback = callback;
  }

  /**
   * The file is the dat file name derived from the hex body hash, inside the note's directory from
   * the linked note provider. Because the key is only the resource guid, a cached guid returns its
   * first path even for another note.
   */
  private File getResourceFile(Note note, NoteResource noteResource) throws FileNotFoundException {
    // Cache the files so we don't have to re-hash them every time
    String guid = noteResource.getGuid();
    File imgFile = fileCache.get(guid);
    if (imgFile != null)
      return imgFile;

    String hash = EvernoteStoreUtils.toHexString(noteResource.getData().getBodyHash());
    String name = account.getLinkedNoteProvider().getDatFileName(hash);
    String dir = account.getLinkedNoteProvider().getNoteDirectory(note.getGuid(), false, true);
    imgFile = new File(dir, name);
    fileCache.put(guid, imgFile);

    return imgFile;
  }

  @Override
  public void onNoteAdded(Note note, NoteResource resource) {
    // Links the resource to the note, gives it a new guid so it gets its own cache entry, and
    // resets its update sequence number to 0.
    resource.setNoteGuid(note.getGuid());
    resource.setGuid(Evernote.newUuid());
    resource.setUpdateSequenceNum(0);
  }

  @Override
  public void onNoteUpdated(Note note, NoteResource resource) {
    // The resource is added to the note only after its body is written. If the write fails, only a
    // log line is left and the resource is not added to the list.
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(getResourceFile(note, resource));
      fos.write(resource.getData().getBody());
      note.addToResources(resource);
    } catch (IOException e) {
      LOG.info("Failed to save resource", e);
    } finally {
      IoUtil.close(fos);
    }
  }

  @Override
  public void onNoteDeleted(Note note) {
    // A note without a notebook goes into the notebook given to the constructor.
    if (TextUtils.isEmpty(note.getNotebookGuid())) {
      note.setNotebookGuid(notebookGuid);
    }

    // The note is saved with update sequence number 0 and marked active.
    note.setUpdateSequenceNum(0);
    note.setActive(true);

    // Enforce title rules
    String title = note.getTitle() == null ? "" : note.getTitle().trim();
    // The trimmed title must start and end with a character that is neither control nor separator,
    // with at most 253 characters between that are not control, line or paragraph separators, so 1
    // to 255 characters in all. For example, "  Groceries " trims to a passing title, while a
    // title with a newline inside fails and is replaced by the localized untitled string. The
    // check uses the trimmed text, but a passing title is left as it was.
    if (TextUtils.isEmpty(title) || !TextHelpers.matchesPattern("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$", title)) {
      note.setTitle(context.getString(R.string.untitled_note));
    }

    try {
      String noteGuid = note.getGuid();
      String content = note.getContent();

      // Write the ENML content to a file the draft can read
      String filename = AppLocator.file().getNamedDir(noteGuid, true);
      File contentFile = new File(filename, "content.enml");
      FileUtils2.writeStringToFile(contentFile.getAbsolutePath(), content);

      // Wrap the note as a draft source
      DraftHandler draft = createDraftSource(note, Uri.fromFile(contentFile));

      // Always false here; given to DraftNewNote as its block-UI argument.
      boolean blockUi = false;

      // Build the draft and save it
      DraftNewNote draftNN;

      // With a parent guid the same arguments go to the constructor overload that also takes it.
      if (parentGuid == null) {
        draftNN = new DraftNewNote(context, sourceTag,
            note.getNotebookGuid(), false, blockUi, draft, account);
      } else {
        draftNN = new DraftNewNote(context, sourceTag,
            note.getNotebookGuid(), false, blockUi, draft, account, parentGuid);
      }
      draftNN.requestSave(true, keepDraft, null, false);
    } catch (Exception e) {
      // Any failure while writing the content file or building the draft goes to the callback with
      // the exception message, a null guid and isNewNote false.
      LOG.error("failed to save content", e);
      callback.onFinish(e.getLocalizedMessage(), null, false);
    }
  }

  @Override
  public void onNoteExpunged(Note provide) {
    // Only the note's guid is replaced with a fresh one.
    provide.setGuid(Evernote.newUuid());
  }

  /**
   * Builds one DraftResource per note resource, pointing at its cached file, and copies only the
   * fields whose isSet flag is true, leaving the rest at DraftResource's defaults. The list stays
   * null when the note has no resources, and a FileNotFoundException from getResourceFile
   * propagates to onNoteDeleted's catch.
   */
  protected DraftHandler createDraftSource(Note note, Uri uri) throws FileNotFoundException {
    List<NoteResource> noteResources = note.getResources();

    List<DraftResource> resourceList = null;

    if (noteResources != null && !noteResources.isEmpty()) {
      resourceList = new ArrayList<>(noteResources.size());
      for (NoteResource noteResource : noteResources) {
        LogFile body = noteResource.getData();
        ResourceAttributes resAttr = noteResource.getAttributes();
        Uri contentUri = Uri.fromFile(getResourceFile(note, noteResource));
        Resource resource = new DraftResource(contentUri, body.getBodyHash(), noteResource.getMime());
        if (noteResource.isSetGuid()) {
          resource.guid = noteResource.getGuid();
        }
        if (noteResource.isSetNoteGuid()) {
          resource.noteGuid = noteResource.getNoteGuid();
        }
        if (noteResource.isSetWidth()) {
          resource.width = noteResource.getWidth();
        }
        if (noteResource.isSetHeight()) {
          resource.height = noteResource.getHeight();
        }
        if (noteResource.isSetUpdateSequenceNum()) {
          resource.usn = noteResource.getUpdateSequenceNum();
        }
        if (body.isSetSize()) {
          resource.length = body.getSize();
        }

        if (resAttr != null) {
          if (resAttr.isSetFileName()) {
            resource.filename = resAttr.getFileName();
          }
          if (resAttr.isSetApplicationData()) {
            // Every application-data entry is copied as a string into a new Bundle.
            Map<String, String> applicationDataMap = resAttr.getApplicationData().getFullMap();
            resource.appData = new Bundle();
            for (String key : applicationDataMap.keySet()) {
              resource.appData.putString(key, applicationDataMap.get(key));
            }
          }
          if (resAttr.isSetCameraMake()) {
            // Camera make is stored in sourceUrl and camera model in altText; changes must keep
            // this mapping.
            resource.sourceUrl = resAttr.getCameraMake();
          }
          if (resAttr.isSetCameraModel()) {
            resource.altText = resAttr.getCameraModel();
          }
          if (resAttr.isSetAttachment()) {
            resource.isSynced = resAttr.isAttachment();
          }
        }

        // The cast holds because the object was built as a DraftResource above.
        resourceList.add((DraftResource) resource);
      }
    }

    return new QuickSendDraft(context, note, uri, resourceList, callback);
  }

  public void setKeepDraft(boolean keepDraft) {
    this.keepDraft = keepDraft;
  }

  /**
   * Draft source backed by the in-memory Note: metadata comes from the note, resources from the
   * prebuilt list and content from the file URI. readEnml returns null, and reset, detach and
   * setSyncNeeded do nothing.
   */
  private static class QuickSendDraft extends DefaultDraftHandler {
    protected final Note note;
    protected final Uri uri;
    protected final List<DraftResource> resources;
    private final SaveListener callback;

    public QuickSendDraft(Context context, Note note, Uri uri, List<DraftResource> resources, SaveListener callback) {
      this.note = note;
      this.uri = uri;
      this.resources = resources;
      this.callback = callback;
    }

    @Override
    public void update(String errorMessage, String note_guid,
        boolean isNewNoteGuid) {
      LOG.debug("Quick_send::onSaveFinish()::" + errorMessage, null);
      // A non-empty error message shows an error toast, and the callback still gets the result.
      if (!TextUtils.isEmpty(errorMessage)) {
        ToastUtils.show(R.string.create_error, 0, 0);
      }

      if (callback != null) {
        callback.onFinish(errorMessage, note_guid, isNewNoteGuid);
      }
    }

    @Override
    public boolean isSyncable() {
      return true;
    }

    @Override
    public Draft.ConflictResponse resolveConflict(Note note) {
      // Conflicts are resolved by taking the local copy.
      return Draft.ConflictResponse.TAKE_LOCAL;
    }

    @Override
    public List<String> getTags() {
      return note.getTagNames();
    }

    @Override
    public List<DraftResource> getDraftResources() {
      return resources;
    }

    @Override
    public void attach(MetaInfo meta) {
      // Optional attributes are copied only when set, while position, reminder and USN are always
      // written, with USN 0 when the note has none.
      ReminderSpec attributes = note.getAttributes();
      if (attributes.isSetAuthor()) {
        meta.setAuthor(attributes.getAuthor());
      }

      meta.setPosition(Position.fromThrift(attributes));
      meta.setReminder(new Reminder(attributes));

      if (attributes.isSetSourceURL()) {
        meta.setSourceUrl(attributes.getSourceURL());
      }
      if (note.isSetTitle()) {
        meta.setTitle(note.getTitle());
      }
      meta.setUsn(note.isSetUpdateSequenceNum() ? note.getUpdateSequenceNum() : 0);
      if (note.isSetNotebookGuid()) {
        meta.setNotebookGuid(note.getNotebookGuid(), false);
      }

      if (note.isSetCreated()) {
        meta.setCreated(note.getCreated());
      }

      if (note.isSetUpdated()) {
        meta.setUpdated(note.getUpdated());
      }

      if (attributes.isSetSource()) {
        meta.setSource(attributes.getSource());
      }

      if (attributes.isSetSourceApplication()) {
        meta.setSourceApplication(attributes.getSourceApplication());
      }

      if (attributes.isSetSubjectDate()) {
        meta.setSubjectDate(attributes.getSubjectDate());
      }

      if (note.isSetContentHash()) {
        meta.setContentHash(note.getContentHash());
      }

      if (note.isSetContentLength()) {
        meta.setContentLength(note.getContentLength());
      }

      if (attributes.isSetContentClass()) {
        // The stored string is turned into a ContentClass through fromString.
        meta.setContentClass(ContentClass.fromString(attributes.getContentClass()));
      }

      if (attributes.isSetNoteTitleQuality()) {
        meta.setTitleQuality(attributes.getNoteTitleQuality());
      }

      if (attributes.isSetConflictSourceNoteGuid()) {
        meta.setConflictNoteGuid(attributes.getConflictSourceNoteGuid());
      }

      if (attributes.isSetApplicationData()) {
        meta.putAllAppData(attributes.getApplicationData().getFullMap());
      }

      if (attributes.isSetPlaceName()) {
        meta.setPlaceName(attributes.getPlaceName());
      }

      if (attributes.isSetFormerServiceLevel()) {
        meta.setHighestServiceLevel(attributes.getFormerServiceLevel());
      }
    }

    @Override
    public void detach(MetaInfo meta) {
    }

    @Override
    public Uri getDraftUri() throws IOException {
      return uri;
    }

    @Override
    public void reset() {
    }

    @Override
    public String readEnml() throws IOException {
      return null;
    }

    @Override
    public void setSyncNeeded(boolean isSyncNeeded) {
    }

    @Override
    public boolean isComplete() {
      return true;
    }

  }

  /**
   * For a save that fails during preparation, message is the exception text, noteGuid is null and
   * isNewNote is false; otherwise the values come from the draft save through update.
   */
  public interface SaveListener {
    void onFinish(String message, String noteGuid, boolean isNewNote);
  }
}
