package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.helper.TagList;
import com.obnevio.voicenote.R;

import java.util.EnumSet;
import java.util.Set;

/**
 * The top of the note details panel: the note's title and, when the note is shared on its own (by
 * or with the user) or was opened as a public note, a line that says it is shared. The share roles
 * are read off the main thread; the header then shows or hides itself (NoteInfoHeaderUpdateRunnable).
 */
public class NoteInfoHeaderView extends LinearLayout {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(NoteInfoHeaderView.class);

    /** Hands this header to the update that runs on the main thread. */
    static final class Holder {
        final NoteInfoHeaderView owner;

        Holder(NoteInfoHeaderView owner) {
            this.owner = owner;
        }
    }

    final Set<NoteListHelper.ShareRole> shareRoles = EnumSet.noneOf(NoteListHelper.ShareRole.class);

    /** Shown even when not shared (a public note). */
    boolean visible;

    private final TextView titleView;

    private final TextView sharedView;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final AbstractAccount account;

    private boolean readOnly;

    /** Counts binds, so a lookup for an earlier note is dropped. */
    private volatile int bindGeneration;

    public NoteInfoHeaderView(Context context, AbstractAccount account) {
        super(context);
        this.account = account;
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        addView(titleView);
        sharedView = new TextView(context);
        sharedView.setText(R.string.puck_shared);
        addView(sharedView);
        setVisibility(GONE);
    }

    /** Shows the note of the helper's first row; the roles are looked up, then the header updates. */
    public void bind(final NoteListHelper helper, Intent intent, Intent resultIntent) {
        titleView.setText(helper.getTitle(0));
        visible = intent != null && intent.getBooleanExtra("EXTRA_IS_PUBLIC_SHARED_NOTE", false);
        final boolean linked = helper instanceof TagList
                || (intent != null && intent.getStringExtra("LINKED_NOTEBOOK_GUID") != null);
        final String noteGuid = helper.getGuid(0);
        final int generation = ++bindGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Set<NoteListHelper.ShareRole> roles = readShareRoles(noteGuid, linked);
                synchronized (shareRoles) {
                    if (generation != bindGeneration) {
                        return;
                    }
                    shareRoles.clear();
                    shareRoles.addAll(roles);
                }
                handler.post(new NoteInfoHeaderUpdateRunnable(new Holder(NoteInfoHeaderView.this)));
            }
        }, "NoteInfoHeader").start();
    }

    /** A note in a shared notebook is received through it; one of the user's own with a share key is shared by them. */
    Set<NoteListHelper.ShareRole> readShareRoles(String noteGuid, boolean linked) {
        Set<NoteListHelper.ShareRole> roles = EnumSet.noneOf(NoteListHelper.ShareRole.class);
        if (linked) {
            roles.add(NoteListHelper.ShareRole.NOTEBOOK_SHARE_RECIPIENT);
            return roles;
        }
        try (Cursor cursor = account.getProviderHelper().query(NoteProviderUris.Notes.CONTENT_URI,
                new String[]{"note_share_key"}, "guid=?", new String[]{noteGuid}, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                roles.add(NoteListHelper.ShareRole.SINGLE_SHARE_OWNER);
            }
        } catch (Exception e) {
            LOGGER.error("readShareRoles - " + noteGuid, e);
        }
        return roles;
    }

    /** The title can't be changed here (a note in the trash). */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        titleView.setTextIsSelectable(!readOnly);
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    void setHeaderVisibility(int visibility) {
        setVisibility(visibility);
    }

    void showContent() {
        setVisibility(VISIBLE);
    }

    /** The shared line follows the roles. */
    void refreshState() {
        boolean shared;
        synchronized (shareRoles) {
            shared = !shareRoles.isEmpty()
                    && !shareRoles.equals(EnumSet.of(NoteListHelper.ShareRole.NOTEBOOK_SHARE_RECIPIENT));
        }
        sharedView.setVisibility(shared ? VISIBLE : GONE);
    }
}
