/*
 * Base for views that show a note's notebook label and tags and open the tag editor. load reads
 * the note's details from launch intent extras, falling back to the first row of the
 * NoteListHelper, works out permissions, then calls setTags and updateNotebookLabel. Tags edited
 * elsewhere come back through updateTags, which compares them with the originalTags snapshot; when
 * they differ, saveTags either returns them in the activity result while editing or writes them
 * through the account's tag helper. Subclasses supply applyTags and updateTagsView and must create
 * titleView, notebookIcon and velviTraIcon before load runs.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.analytics2.AnalyticsKey;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.cooperation.CooperationRole;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.TagList;
import com.evernote.util.StringUtils;
import com.obnevio.supernote.note.SuperNoteFragment;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public abstract class BaseTagsEditView extends LinearLayout {
    /**
     * Written by RoleFilterConsumer, which sets it true only for role values 0 to 3.
     */
    public boolean canEdit;
    protected AbstractAccount account;
    protected Activity activity;
    /**
     * Fresh copy of tags taken on each setTags; updateTags compares new lists against it and
     * saveTags reports it.
     */
    protected ArrayList<String> originalTags;
    protected EvernoteFragment fragment;
    protected NoteListHelper cursor;
    protected boolean notebookChanged = false;
    protected int velviTraRole = CooperationRole.ROLE_NONE.getRole();
    protected boolean tagsChanged = false;
    protected String notebookGuid;
    protected String noteTitle;
    protected String workspaceName;
    protected String notebookName;
    protected String noteGuid;
    protected boolean linkedNotebook;
    protected int tagCount;
    protected boolean isPublicNote;
    protected boolean isPublicSharedNote;
    protected ArrayList<String> tags;
    protected Permissions permissions;
    protected String velviTraId;
    /**
     * Starts empty; isSingleShareRecipient reads it.
     */
    protected Set<NoteListHelper.ShareRole> shareRecipients = EnumSet.noneOf(NoteListHelper.ShareRole.class);
    protected ImageView notebookIcon;
    protected ImageView velviTraIcon;
    protected boolean isEditing = false;
    protected BroadcastReceiver receiver;
    protected TextView titleView;
    /**
     * Opens TagEditActivity with request code 1, passing the note GUID, the originalTags snapshot
     * and, for linked notebooks only, the notebook GUID; starting it from the fragment when one is
     * set routes the result to that fragment rather than to the activity.
     */
    protected final OnClickListener tagEditClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (BaseTagsEditView.this.fragment instanceof SuperNoteFragment) {
                EventTracker2.trackEventWithParams("supernote", "note_editor_action", "click_tag", Collections.singletonMap(AnalyticsKey.NOTE_ID, BaseTagsEditView.this.noteGuid));
            } else {
                EventTracker2.trackEvent("note", "note_action", "add_tag", 0L);
            }
            Intent intent = new Intent();
            intent.putExtra("GUID", BaseTagsEditView.this.noteGuid);
            intent.putExtra("TAG_LIST", BaseTagsEditView.this.originalTags);
            if (BaseTagsEditView.this.linkedNotebook) {
                intent.putExtra("LINKED_NOTEBOOK_GUID", BaseTagsEditView.this.notebookGuid);
            }
            intent.setClass(BaseTagsEditView.this.activity, TagEditActivity.class);
            if (BaseTagsEditView.this.fragment != null) {
                BaseTagsEditView.this.fragment.startActivityForResult(intent, 1);
            } else {
                BaseTagsEditView.this.activity.startActivityForResult(intent, 1);
            }
        }
    };

    /**
     * Called first by saveTags with the list being saved, before any result is set or tag-helper
     * write is made.
     */
    abstract void applyTags(ArrayList<String> list);

    /**
     * Called at the end of every setTags, after tags and originalTags have been replaced.
     */
    protected abstract void updateTagsView();

    public BaseTagsEditView(Activity activity, EvernoteFragment fragment, @NonNull AbstractAccount account) {
        super(activity);
        this.activity = activity;
        this.fragment = fragment;
        this.account = account;
    }

    /**
     * Must run after the title and icon views exist, since it ends in updateNotebookLabel. When
     * the intent carries TAGS_CHANGED or NB_CHANGED, intentRet is written to, so it must be
     * non-null in those cases.
     */
    @CallSuper
    public void load(NoteListHelper noteListHelper, Intent intent, Intent intentRet) {
        this.cursor = noteListHelper;
        ArrayList<String> tagList = null;
        // First guess at linkedness from the helper type; an IS_LINKED_NB extra can override it
        // below, but only after permissions have been worked out from this guess.
        this.linkedNotebook = noteListHelper instanceof TagList;
        if (intent != null) {
            this.isPublicSharedNote = intent.getBooleanExtra("EXTRA_IS_PUBLIC_SHARED_NOTE", false) || PublicNoteUrl.isValidUri(intent.getData());
        }
        Bundle b;
        // A PERMISSIONS bundle in the intent wins; without one, permissions come from the first
        // row, and an empty or null helper denies everything.
        if (intent == null || !intent.hasExtra("PERMISSIONS") || (b = intent.getBundleExtra("PERMISSIONS")) == null) {
            boolean linked = false;
            if (this.cursor != null && this.cursor.getCount() > 0) {
                if (this.linkedNotebook) {
                    linked = true;
                }
                // The notebook's restrictions are read only for linked notebooks; otherwise null is
                // passed.
                this.permissions = NotePermissions.permissionsFor(this.cursor.getRestrictions(0), linked ? this.account.getLinkedProvider().getNotebookPermissions(this.cursor.getLinkedNotebookGuid(0)) : null, this.linkedNotebook);
            } else {
                this.permissions = NotePermissions.allDeniedPermissions();
            }
        } else {
            this.permissions = Permissions.fromBundle(b);
        }
        // Each field here prefers its intent extra and only then falls back to row 0 of the
        // helper, which is read only when the helper has rows.
        if (!(intent == null || this.cursor == null)) {
            if (intent.hasExtra("IS_LINKED_NB")) {
                this.linkedNotebook = intent.getBooleanExtra("IS_LINKED_NB", false);
            }
            boolean hasRows = !this.cursor.isEmpty();
            String name = intent.getStringExtra("NOTEBOOK_NAME");
            if (name == null && hasRows) {
                name = this.cursor.getNotebookName(0);
            }
            // An already set notebookName is kept, so a name assigned before load is not
            // overwritten.
            if (TextUtils.isEmpty(this.notebookName) && name != null) {
                this.notebookName = name;
            }
            this.workspaceName = intent.getStringExtra("WORKSPACE_NAME");
            String s = intent.getStringExtra("NOTE_GUID");
            if (s == null && hasRows) {
                s = this.cursor.getGuid(0);
            }
            this.noteGuid = s;
            s = intent.getStringExtra("NOTE_TITLE");
            if (s == null && hasRows) {
                s = this.cursor.getTitle(0);
            }
            this.noteTitle = s;
            // Lookup order is NOTEBOOK_GUID, then LINKED_NOTEBOOK_GUID for linked notebooks, then
            // the helper's row 0.
            s = intent.getStringExtra("NOTEBOOK_GUID");
            if (s == null && this.linkedNotebook) {
                s = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
            }
            this.notebookGuid = s;
            if (this.notebookGuid == null && hasRows) {
                this.notebookGuid = this.cursor.getNotebookGuid(0);
            }
            intent.getLongExtra("ExtraThreadId", -1);
            this.isEditing = intent.getBooleanExtra("IS_EDITING", false);
            this.notebookChanged = intent.getBooleanExtra("NB_CHANGED", false);
            this.tagsChanged = intent.getBooleanExtra("TAGS_CHANGED", false);
            this.velviTraRole = intent.getIntExtra("EXTRA_SHOW_CO_SPACE_ONLY", CooperationRole.ROLE_NONE.getRole());
            this.velviTraId = intent.getStringExtra("EXTRA_CURRENT_CO_SPACE_ID");
        }
        if (intent != null) {
            // TAGS takes precedence over TAG_NAME_LIST; with neither, tagList stays null and
            // setTags falls back to the helper.
            if (intent.hasExtra("TAGS")) {
                tagList = intent.getStringArrayListExtra("TAGS");
            } else {
                tagList = intent.getStringArrayListExtra("TAG_NAME_LIST");
            }
        }
        setTags(tagList, false);
        updateNotebookLabel();
        // TAGS_CHANGED in the incoming intent means the tags just loaded are already an edit, so
        // they are saved again at once and passed back through intentRet.
        if (this.tagsChanged) {
            saveTags(this.originalTags, intentRet);
        }
        if (this.notebookChanged) {
            putNotebookExtras(intentRet);
        }
    }

    /**
     * Source order is the passed list (only while editing), then row 0 of the helper; if neither
     * applies, the previous tags value is kept. Only when tags is still null does useExisting
     * matter: true gives an empty list, false copies originalTags. In every path originalTags ends
     * as a fresh copy of tags.
     */
    void setTags(ArrayList<String> tagList, boolean useExisting) {
        if (this.isEditing && tagList != null) {
            this.tags = tagList;
        } else if (this.cursor != null && this.cursor.getCount() > 0) {
            this.tags = this.cursor.getTagsAt(0);
        }
        if (this.tags == null) {
            if (this.originalTags == null || useExisting) {
                this.tags = new ArrayList<>();
            } else {
                this.tags = new ArrayList<>(this.originalTags);
            }
        }
        this.originalTags = new ArrayList<>(this.tags);
        updateTagsView();
    }

    /**
     * True only for a single-note share recipient who is not also a notebook share recipient.
     */
    public boolean isSingleShareRecipient() {
        return this.shareRecipients.contains(NoteListHelper.ShareRole.SINGLE_SHARE_RECIPIENT) && !this.shareRecipients.contains(NoteListHelper.ShareRole.NOTEBOOK_SHARE_RECIPIENT);
    }

    public boolean updateTags(ArrayList<String> tagList, Intent updateIntent) {
        boolean changed = true;
        // The comparison ignores order and duplicates: with originalTags [a, b], a list [b, a, a]
        // counts as unchanged, while [a] or null counts as changed. A null baseline counts as
        // changed for any non-null list.
        this.tagsChanged = this.originalTags == null ? tagList != null : tagList == null || !this.originalTags.containsAll(tagList) || !tagList.containsAll(this.originalTags);
        if (this.tagsChanged) {
            saveTags(tagList, updateIntent);
        }
        if (!this.tagsChanged) {
            changed = false;
        }
        // The return value always equals the new tagsChanged.
        return changed;
    }

    /**
     * Besides the notebook extras, this sets the activity result to RESULT_OK with this intent, so
     * the caller receives the notebook choice.
     */
    protected void putNotebookExtras(Intent intent) {
        intent.putExtra("NB_CHANGED", this.notebookChanged);
        intent.putExtra("EXTRA_NB_GUID", this.notebookGuid);
        intent.putExtra("EXTRA_IS_LINKED_NB", this.linkedNotebook);
        intent.putExtra("EXTRA_NB_TITLE", this.notebookName);
        this.activity.setResult(Activity.RESULT_OK, intent);
    }

    protected void saveTags(ArrayList<String> tagList, Intent intent) {
        applyTags(tagList);
        // While editing, nothing is written to storage; the tags travel back in the activity
        // result instead, and RESULT_OK is set even when the intent is null.
        if (this.isEditing) {
            if (intent != null) {
                intent.putExtra("TAGS_CHANGED", true);
                // Sends originalTags as it stands after applyTags has run, not the tagList
                // argument.
                intent.putStringArrayListExtra("TAGS", this.originalTags);
            }
            this.activity.setResult(Activity.RESULT_OK, intent);
            return;
        }
        // Outside editing, the tag helper receives both the originalTags and tags lists; a
        // notebook GUID is passed only for linked notebooks.
        this.account.getTagHelper().updateNoteTags(this.activity, this.noteGuid, this.originalTags, this.tags, this.linkedNotebook ? this.notebookGuid : null);
    }

    protected void updateNotebookLabel() {
        // With no notebook name the whole label is hidden; otherwise exactly one icon shows, the
        // velviTra icon when velviTraId is non-empty and the notebook icon when it is empty.
        boolean visible = !StringUtils.isNullOrEmpty(this.notebookName);
        if (visible) {
            this.titleView.setText(this.notebookName);
            this.titleView.setVisibility(VISIBLE);
            this.notebookIcon.setVisibility(TextUtils.isEmpty(this.velviTraId) ? VISIBLE : GONE);
            this.velviTraIcon.setVisibility(TextUtils.isEmpty(this.velviTraId) ? GONE : VISIBLE);
            this.velviTraIcon.setImageResource(R.drawable.ic_velvitra);
        } else {
            this.titleView.setVisibility(GONE);
        }
    }

    public void setIsEditing(boolean editing) {
        this.isEditing = editing;
    }

    static {
        TaggedLogger.forClass(BaseTagsEditView.class);
    }
}
