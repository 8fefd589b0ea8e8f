/*
 * Shows one space's notebooks and notes in a single list driven by a MultiTypeAdapter, with the
 * space id, name and trash flag taken from the host activity's intent. Each resume runs three
 * independent database reads: the role, the members, and the notebooks with their notes. A long
 * press on a note starts an ActionMode whose SelectionCallback switches the shared binder into
 * selection mode. Its delete asks for confirmation before deleteNotes hands the selected ids to
 * SpaceNoteService.
 */
package com.evernote.ui.cooperation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.cooperation.itemview.NotebookDetailBinder;
import com.evernote.ui.cooperation.model.CoSpaceMember;
import com.evernote.ui.phone.ActivityRouter;
import com.evernote.ui.skittles.QuickNoteSkittle;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.List;

import app.core.QuickNoteLauncher;
import app.db.repo.SpaceMemberRepository;
import app.db.repo.SpaceNotebookDao;
import app.db.repo.VelviTraNoteRepository;
import app.velvitra.update.SpaceNoteService;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * The notebooks and notes of one space (from the trash: its deleted ones), under a line naming the
 * space and its members. The user's role decides whether the action button shows; a long press on a
 * note starts selection, whose delete asks first (DeleteNotesConfirmListener).
 */
public class CooperationSpaceNotesFragment extends EvernoteFragment {

    String spaceId;
    String spaceName;
    boolean isFromTrash;

    /** The user's role in the space (CooperationRole.getRole()). */
    int currentRole = CooperationRole.ROLE_NONE.getRole();
    /**
     * The number of the space's members; reloadData sends the member list to MemberCountObserver.
     */
    int memberCount;

    TextView memberDescView;
    View actionButton;
    /**
     * Holds the selection state; onCreateView's click listener, SelectionCallback and deleteNotes
     * all read or change it.
     */
    final NotebookDetailBinder binder = new NotebookDetailBinder();
    final MultiTypeAdapter adapter = new MultiTypeAdapter();
    /**
     * The adapter's own list, given once with setItems. reloadData clears and refills it in place,
     * so it never needs to be set again.
     */
    final Items items = new Items();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same extras CooperationSpaceDetailActivity writes; the hide-skittle extra is not
        // read, so the action button is always wired here.
        Intent intent = getHostActivity().getIntent();
        spaceId = intent.getStringExtra(CooperationSpaceDetailActivity.EXTRA_SPACE_ID);
        spaceName = intent.getStringExtra(CooperationSpaceDetailActivity.EXTRA_SPACE_NAME);
        isFromTrash = intent.getBooleanExtra(CooperationSpaceDetailActivity.EXTRA_FROM_TRASH, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cooperation_space_notes_fragment, container, false);
        setToolbar2((Toolbar) root.findViewById(R.id.toolbar));
        memberDescView = root.findViewById(R.id.space_member_desc);
        actionButton = root.findViewById(R.id.space_action_button);
        actionButton.setOnClickListener(v -> startNewNote());
        binder.setClickListener(new NotebookDetailBinder.ItemActionListener() {
            @Override
            public void onItemClick(CoSpaceMember item) {
                // Only type 1 items open as notes, and only outside selection mode; other types,
                // and any click during selection, do nothing here.
                if (!binder.isSelectionMode() && item.type == 1) {
                    openNote(item);
                }
            }

            @Override
            public void onItemLongClick(CoSpaceMember item, View itemView) {
                // Members with the MEMBER_READ role cannot start selection. startActionMode runs
                // onCreateActionMode, which turns selection mode on; the click that follows then
                // reaches onItemClick with selection on, so the pressed note is not opened.
                if (item.type == 1 && !binder.isSelectionMode() && currentRole != CooperationRole.MEMBER_READ.getRole()) {
                    getHostActivity().startActionMode(new SelectionCallback());
                    itemView.performClick();
                }
            }
        });
        adapter.register(CoSpaceMember.class, binder);
        adapter.setItems(items);
        RecyclerView list = root.findViewById(R.id.space_note_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return root;
    }

    @Override
    public String getTitle() {
        return spaceName;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume, so returning from a new note or a note view shows the current
        // rows.
        reloadData();
    }

    /** Reads the user's role, the members and the space's notebooks and notes from the database. */
    @SuppressLint("CheckResult")
    void reloadData() {
        // The three reads below run side by side with no order between them.
        new SpaceMemberRepository().getRole(spaceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SpaceRoleNotesObserver(this));
        new SpaceMemberRepository().listMembersBySpaceId(spaceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MemberCountObserver(this));
        VelviTraNoteRepository notes = new VelviTraNoteRepository();
        // take(1) on each source gives exactly one list each, so zip emits once and completes. The
        // combined list holds the notebooks first, then the notes. From the trash the notes come
        // from listSpaceMembersFiltered(spaceId, true); otherwise from
        // listActiveSpaceMembersMatching.
        Observable.zip(new SpaceNotebookDao().getNotebooks(spaceId, !isFromTrash).take(1),
                (isFromTrash ? notes.listSpaceMembersFiltered(spaceId, true) : notes.listActiveSpaceMembersMatching(spaceId)).take(1),
                (notebooks, spaceNotes) -> {
                    List<CoSpaceMember> all = new ArrayList<>(notebooks);
                    all.addAll(spaceNotes);
                    return all;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(all -> {
                    // A result that arrives after the fragment left its activity is dropped,
                    // leaving the old items.
                    if (isAttachedToActivity()) {
                        items.clear();
                        items.addAll(all);
                        adapter.notifyDataSetChanged();
                    }
                }, error -> LOG.error("coop_space: loading the notes failed", error));
    }

    /** The action button: a new note in this space. */
    void startNewNote() {
        // prepareIntent may return null, in which case nothing starts.
        Intent intent = QuickNoteLauncher.INSTANCE.prepareIntent(getContext(), new Intent(), QuickNoteSkittle.TEXT, true, spaceId, null);
        if (intent != null) {
            AppLocator.accountManager().putAccountToIntent(intent, getAccount());
            startActivity(intent);
        }
    }

    void openNote(CoSpaceMember note) {
        // getNoteViewIntent may return null. Otherwise setClass points the intent at the activity
        // ActivityRouter names and keeps its extras.
        Intent intent = AppLocator.accountManager().getDefaultAccount().noteHelper().getNoteViewIntent(note.guid, true);
        if (intent != null) {
            intent.setClass(getContext(), ActivityRouter.getNewNoteAloneActivity());
            startActivity(intent);
        }
    }

    /** Deletes the selected notes from the space; DeleteNotesCallback ends the selection. */
    static void deleteNotes(CooperationSpaceNotesFragment fragment, ActionMode actionMode) {
        // The ids come from the binder's current selection; DeleteNotesCallback receives the
        // action mode along with the fragment.
        new SpaceNoteService().removeNotes(fragment.spaceId, fragment.binder.getSelectedIds(),
                new DeleteNotesCallback(fragment, actionMode));
    }

    /** Selection of notes, with a delete that asks first. */
    final class SelectionCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Selection mode goes on, and every row is redrawn to show it before the menu appears.
            binder.setSelectionMode(true);
            adapter.notifyDataSetChanged();
            menu.add(Menu.NONE, R.id.space_delete_notes, Menu.NONE, R.string.delete);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the system the menu needs no update after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Other items, or a delete with nothing selected, are ignored; returning false leaves
            // the mode open.
            if (item.getItemId() != R.id.space_delete_notes || binder.getSelectedCount() <= 0) {
                return false;
            }
            // The dialog's message and its positive button both use R.string.delete. Cancel only
            // closes the dialog, and the selection stays open.
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.delete)
                    .setPositiveButton(R.string.delete, new DeleteNotesConfirmListener(CooperationSpaceNotesFragment.this, mode))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether through delete or back, so the rows always leave
            // selection mode.
            binder.setSelectionMode(false);
            adapter.notifyDataSetChanged();
        }
    }
}
