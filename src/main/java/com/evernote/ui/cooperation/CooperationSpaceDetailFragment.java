/*
 * Shows one space from the host activity's intent extras: its id, its name and whether it was
 * opened from the trash. On each resume it first shows the database rows, then, for a space not
 * from the trash, asks VelviTraRepository for the space's detail. loadLocal runs two reads. The
 * role goes to SpaceRoleObserver. The notebooks and members go through ListsLoader, whose zip lets
 * ListsCombiner store both lists on the fragment before a main-thread consumer hands them to the
 * adapters. Results are applied on the main thread, and the list results only while the fragment
 * is attached.
 */
package com.evernote.ui.cooperation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.bezier.ClientUtils;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.cooperation.model.CoSpaceMember;
import com.evernote.ui.skittles.QuickNoteSkittle;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.List;

import app.core.QuickNoteLauncher;
import app.db.repo.SpaceMemberRepository;
import app.db.repo.SpaceNotebookDao;
import app.db.repo.VelviTraDao;
import app.db.repo.VelviTraNoteRepository;
import app.velvitra.model.VelviTraMember;
import app.velvitra.update.VelviTraRepository;
import e.s.q.error.ErrorHandler.ApiException;
import e.s.q.listener.RequestListener;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * One space: its members, its notebooks, and a banner for the items that the space's limits keep
 * from syncing (shown to its content managers). The user's role in the space decides whether the
 * action button shows and the members can be edited; a space opened from the trash is read-only.
 * The local rows show first; the space's data is then fetched from the server and shown again.
 */
public class CooperationSpaceDetailFragment extends EvernoteFragment {

    /**
     * Set once in onCreate from the intent and null if the extra is absent; onResume then skips
     * the server request, though the database reads still run with it.
     */
    String spaceId;
    String spaceName;
    boolean isFromTrash;
    /**
     * True whenever the extra is present, whatever value it carries, because onCreate tests it
     * with hasExtra rather than reading a boolean.
     */
    private boolean hideSkittle;

    /** The user's role in the space (CooperationRole.getRole()). */
    int currentRole = CooperationRole.ROLE_NONE.getRole();
    boolean hasPermission = true;
    int resultCount;

    /**
     * Raw lists filled off the main thread by ListsCombiner and read on the main thread in
     * ListsLoader's consumer. The adapters copy their contents, so a later change here shows only
     * after the next setNotebooks or setMembers.
     */
    List spaceNotebooks = new ArrayList();
    List spaceMembers = new ArrayList();
    /** The guids of the notes that the space's limits hold back (SpacePaywallObserver). */
    final List<Object> paywallItems = new ArrayList<>();

    View actionButton;
    View paywallLayout;
    TextView paywallTextView;
    /**
     * Built with the fragment rather than with its view, so they keep their rows across view
     * recreation; onCreateView attaches them to each new RecyclerView.
     */
    final NotebookAdapter listAdapter = new NotebookAdapter();
    final ParticipantAdapter participantAdapter = new ParticipantAdapter();
    private final ListsLoader listsLoader = new ListsLoader(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so the extras are in place before onCreateView and onResume use
        // spaceId, isFromTrash and hideSkittle.
        Intent intent = getHostActivity().getIntent();
        spaceId = intent.getStringExtra(CooperationSpaceDetailActivity.EXTRA_SPACE_ID);
        spaceName = intent.getStringExtra(CooperationSpaceDetailActivity.EXTRA_SPACE_NAME);
        isFromTrash = intent.getBooleanExtra(CooperationSpaceDetailActivity.EXTRA_FROM_TRASH, false);
        hideSkittle = intent.hasExtra(CooperationSpaceDetailActivity.EXTRA_HIDE_SKITTLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cooperation_space_detail_fragment, container, false);
        setToolbar2((Toolbar) root.findViewById(R.id.toolbar));
        paywallLayout = root.findViewById(R.id.space_paywall_layout);
        paywallTextView = root.findViewById(R.id.space_paywall_text);
        // without the skittle the field stays null, which the role observer leaves alone
        if (!hideSkittle) {
            actionButton = root.findViewById(R.id.space_action_button);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startNewNote();
                }
            });
        }

        RecyclerView members = root.findViewById(R.id.space_member_list);
        // The members scroll as one horizontal row; the notebooks below use the default vertical
        // layout.
        members.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        members.setAdapter(participantAdapter);

        RecyclerView notebooks = root.findViewById(R.id.space_notebook_list);
        notebooks.setLayoutManager(new LinearLayoutManager(getContext()));
        notebooks.setAdapter(listAdapter);
        return root;
    }

    @Override
    public String getTitle() {
        return spaceName;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onResume() {
        super.onResume();
        // getTitle returns spaceName, so an empty or null name is looked up by guid and
        // refreshToolbar then redraws the title with it.
        if (TextUtils.isEmpty(spaceName)) {
            // opened from a join link, which names only the space's id
            new VelviTraDao().getSpaceNameByGuid(spaceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String name) {
                            spaceName = name;
                            refreshToolbar();
                        }
                    }, new LogError("space name"));
        }
        // The database rows show at once, before any answer from the server.
        loadLocal();
        // Spaces opened from the trash and intents without an id never reach the server; they show
        // only what the database holds.
        if (!isFromTrash && spaceId != null) {
            VelviTraRepository.getInstance().requestSpaceDetail(spaceId, new RequestListener() {
                @Override
                public void onStart() {
                    // Posted through mHandler so the reload runs on the handler's thread rather
                    // than the listener's; the attach check drops it once the fragment has left
                    // its activity.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAttachedToActivity()) {
                                loadLocal();
                            }
                        }
                    });
                }

                @Override
                public void onError(final ApiException e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The toast uses the exception's code. Unlike onStart, this step has
                            // no attach check.
                            ClientUtils.showErrorToast(e.getCode());
                        }
                    });
                }
            });
        }
    }

    /** The skittle: a new note in this space. */
    void startNewNote() {
        // prepareIntent may return null, and then nothing starts; otherwise the current account is
        // put on the intent before it is launched.
        Intent intent = QuickNoteLauncher.INSTANCE.prepareIntent(getContext(), new Intent(), QuickNoteSkittle.TEXT, true, spaceId, null);
        if (intent != null) {
            AppLocator.accountManager().putAccountToIntent(intent, getAccount());
            startActivity(intent);
        }
    }

    /** Reads the user's role and the space's notebooks and members from the database. */
    void loadLocal() {
        // The role read and the list read in listsLoader.load run side by side, and neither waits
        // for the other, so their results may arrive in either order.
        new SpaceMemberRepository().getRole(spaceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SpaceRoleObserver(this));
        listsLoader.load();
    }

    void showMembers() {
        // setMembers copies the list into the adapter and redraws every row.
        participantAdapter.setMembers(spaceMembers);
    }

    /** Shows the banner of the space's notes that its limits hold back. */
    static void checkPaywall(CooperationSpaceDetailFragment fragment) {
        // The note states are read on the io scheduler, and SpacePaywallObserver receives them on
        // the main thread; the fragment is passed in because the method is static.
        new VelviTraNoteRepository().listSpaceNoteStates(fragment.spaceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SpacePaywallObserver(fragment));
    }

    /** Once the user's access is known (or its lookup failed), the screen goes on loading. */
    static void onPermissionLoaded(CooperationSpaceDetailFragment fragment) {
        // Skipped when the fragment is no longer attached, so no new reads start for a screen that
        // has gone.
        if (fragment.isAttachedToActivity()) {
            fragment.loadLocal();
        }
    }

    /** Reads the notebooks and the members together; ListsCombiner stores them on the fragment. */
    static final class ListsLoader {
        final CooperationSpaceDetailFragment fragment;

        ListsLoader(CooperationSpaceDetailFragment fragment) {
            this.fragment = fragment;
        }

        @SuppressLint("CheckResult")
        void load() {
            // zip waits for one emission from each source and passes the pair to ListsCombiner. If
            // either source fails, the whole read fails and LogError logs it. The second argument
            // to getNotebooks is the inverse of isFromTrash.
            Observable.zip(new SpaceNotebookDao().getNotebooks(fragment.spaceId, !fragment.isFromTrash),
                    new SpaceMemberRepository().listMembersBySpaceId(fragment.spaceId),
                    new ListsCombiner(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object done) throws Exception {
                            // A result that arrives after the fragment left its activity is
                            // dropped, so the adapters keep their old rows.
                            if (fragment.isAttachedToActivity()) {
                                fragment.listAdapter.setNotebooks(fragment.spaceNotebooks);
                                // The stored members go through MembersConsumer rather than
                                // straight to showMembers.
                                new MembersConsumer(fragment).accept(fragment.spaceMembers);
                            }
                        }
                    }, new LogError("notebooks and members"));
        }
    }

    /** The space's notebooks by name, each with its count of notes. */
    static final class NotebookAdapter extends RecyclerView.Adapter<TextHolder> {
        private final List<CoSpaceMember> notebooks = new ArrayList<>();

        void setNotebooks(List<CoSpaceMember> list) {
            notebooks.clear();
            notebooks.addAll(list);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public TextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The notebook rows get 16 dp of padding; the member rows get 8 dp.
            return TextHolder.create(parent, 16);
        }

        @Override
        public void onBindViewHolder(@NonNull TextHolder holder, int position) {
            CoSpaceMember notebook = notebooks.get(position);
            // A negative count shows the title alone. For example, "Plans" with noteCount 3 shows
            // "Plans (3)", and with noteCount -1 it shows "Plans".
            holder.text.setText(notebook.noteCount < 0 ? notebook.title : notebook.title + " (" + notebook.noteCount + ")");
        }

        @Override
        public int getItemCount() {
            return notebooks.size();
        }
    }

    /** The members in a row, the user marked; editable while the user may manage the space. */
    static final class ParticipantAdapter extends RecyclerView.Adapter<TextHolder> {
        private final List<VelviTraMember> members = new ArrayList<>();
        /**
         * False until setEditable is called, so member rows start disabled.
         */
        private boolean editable;

        void setMembers(List<VelviTraMember> list) {
            members.clear();
            members.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * notifyDataSetChanged rebinds every row, so setEnabled is applied again to the rows on
         * screen.
         */
        void setEditable(boolean editable) {
            this.editable = editable;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public TextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return TextHolder.create(parent, 8);
        }

        @Override
        public void onBindViewHolder(@NonNull TextHolder holder, int position) {
            VelviTraMember member = members.get(position);
            // The account's numeric user id is compared as text. For example, user id 42 matches a
            // member whose getUserId() is "42", and that row gets R.string.member_self.
            boolean self = String.valueOf(AppLocator.accountManager().getAccount().getUserId()).equals(member.getUserId());
            holder.text.setText(holder.text.getContext().getString(self ? R.string.member_self : R.string.member_other,
                    member.getUserName()));
            // Every member row is enabled or disabled together, following the adapter's editable
            // flag.
            holder.text.setEnabled(editable);
        }

        @Override
        public int getItemCount() {
            return members.size();
        }
    }

    static final class TextHolder extends RecyclerView.ViewHolder {
        final TextView text;

        private TextHolder(TextView view) {
            super(view);
            text = view;
        }

        static TextHolder create(ViewGroup parent, int paddingDp) {
            TextView view = new TextView(parent.getContext());
            // The padding is converted from dp to pixels by the screen density and truncated by
            // the cast. For example, 16 dp at density 2.0 gives 32 px, and 8 dp at density 1.5
            // gives 12 px.
            int padding = (int) (paddingDp * parent.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            return new TextHolder(view);
        }
    }

    /**
     * Gives each RxJava subscription an error consumer, so a failed read is logged with a label
     * saying which read it was, instead of going to RxJava's handling of unhandled errors.
     */
    private static final class LogError implements Consumer<Throwable> {
        private final String what;

        LogError(String what) {
            this.what = what;
        }

        @Override
        public void accept(Throwable error) {
            LOG.error("coop_space: loading the " + what + " failed", error);
        }
    }
}
