/*
 * Turns the restrictions stored for a note and its notebook into a Permissions object, where each
 * *Session field holds a code: -1 for denied, otherwise the session type to use for that
 * operation. getPermissions looks up the note's list type and sends it to one builder: single
 * share, public share, co-space, notebook-only, or merged note-and-notebook rules, with notebook
 * restrictions taken from getNotebookRestrictions. getSessionForNote feeds the resulting
 * readSession into sessionForNoteType to open a session. findAccountForNote compares permissions
 * across accounts to pick the one that grants the most.
 */
package com.evernote.ui.helper;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.account.Notebook;
import com.evernote.client.AbstractAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.DbSchedulers;
import com.evernote.util.AppLocator;

import java.util.concurrent.Callable;

public class NotePermissions {

    protected static final TaggedLogger logger = TaggedLogger.forClass(NotePermissions.class);

    /**
     * Used when only notebook restrictions exist: one notebook flag switches off a group of
     * operations. For example, a notebook that forbids updating notes also forbids title, content,
     * delete, move, tags and attributes. Allowed operations get code 1, the linked notebook
     * session, and reading always uses it.
     */
    private static Permissions buildLinkedNotePermissions(Notebook notebook){
        Permissions permissions = new Permissions();
        if (notebook.isNoUpdateNotes()) {
            permissions.noUpdateTitle = true;
            permissions.noUpdateContent = true;
            permissions.noDelete = true;
            permissions.noSetNotebook = true;
            permissions.noSetTags = true;
            permissions.noSetNoteAttributes = true;
        }
        if (notebook.isNoExpungeNotes()) {
            permissions.noExpungeNote = true;
        }
        if (notebook.isNoShareNotes()) {
            permissions.noShare = true;
            permissions.noSharePublicly = true;
        }
        if (notebook.isNoEmailNotes()) {
            permissions.noEmail = true;
        }

        // Derived flags
        permissions.updateTitleSession = toFlag(permissions.noUpdateTitle);
        permissions.updateContentSession = toFlag(permissions.noUpdateContent);
        permissions.deleteSession = toFlag(permissions.noDelete);
        permissions.setNotebookSession = toFlag(permissions.noSetNotebook);
        permissions.setTagsSession = toFlag(permissions.noSetTags);
        permissions.setNoteAttributesSession = toFlag(permissions.noSetNoteAttributes);
        permissions.expungeNoteSession = toFlag(permissions.noExpungeNote);
        permissions.shareSession = toFlag(permissions.noShare);
        permissions.sharePubliclySession = toFlag(permissions.noSharePublicly);
        permissions.emailSession = toFlag(permissions.noEmail);
        permissions.getNoteVersionSession = toFlag(permissions.noGetNoteVersion);
        permissions.readSession = 1;
        return permissions;
    }

    /**
     * Public notes are read-only: every write, share and email operation is flagged and coded -1,
     * and readSession 3 selects the public note session in sessionForNoteType.
     */
    private static Permissions publicSharePermissions(){
        Permissions permissions = new Permissions();
        permissions.noExpungeNote = true;
        permissions.noDelete = true;
        permissions.noSetNotebook = true;
        permissions.noSetTags = true;
        permissions.noSetNoteAttributes = true;
        permissions.noGetNoteVersion = true;

        permissions.expungeNoteSession = -1;
        permissions.deleteSession = -1;
        permissions.setNotebookSession = -1;
        permissions.setTagsSession = -1;
        permissions.setNoteAttributesSession = -1;
        permissions.getNoteVersionSession = -1;

        permissions.noUpdateTitle = true;
        permissions.noUpdateContent = true;
        permissions.noEmail = true;
        permissions.noShare = true;
        permissions.noSharePublicly = true;

        permissions.updateTitleSession = -1;
        permissions.updateContentSession = -1;
        permissions.emailSession = -1;
        permissions.shareSession = -1;
        permissions.sharePubliclySession = -1;

        permissions.readSession = 3;
        return permissions;
    }

    // -1 denies the operation, 1 allows it
    private static int toFlag(boolean isRestricted) {
        return isRestricted ? -1 : 1;
    }

    /**
     * Denies every operation in both the flag and the code form; readSession is not set here, so
     * it keeps whatever a new Permissions holds.
     */
    public static Permissions allDeniedPermissions(){
        Permissions permissions = new Permissions();

        permissions.noUpdateTitle = true;
        permissions.noUpdateContent = true;
        permissions.noDelete = true;
        permissions.noSetNotebook = true;
        permissions.noSetTags = true;
        permissions.noSetNoteAttributes = true;
        permissions.noExpungeNote = true;
        permissions.noShare = true;
        permissions.noSharePublicly = true;
        permissions.noEmail = true;
        permissions.noGetNoteVersion = true;

        permissions.updateTitleSession = -1;
        permissions.updateContentSession = -1;
        permissions.setNotebookSession = -1;
        permissions.setTagsSession = -1;
        permissions.setNoteAttributesSession = -1;
        permissions.getNoteVersionSession = -1;
        permissions.expungeNoteSession = -1;
        permissions.shareSession = -1;
        permissions.sharePubliclySession = -1;
        permissions.emailSession = -1;
        permissions.deleteSession = -1;
        return permissions;
    }

    /**
     * Merges a note's own restrictions with its notebook's. Expunge, delete, move, tags and
     * attributes follow the notebook only and get code 1 when allowed, and version history is
     * always allowed. For title, content, email, share and public share, the note can override a
     * notebook ban: if the note itself allows the operation, the code becomes 2, so the single
     * shared note session is used instead of the linked notebook one.
     */
    private static Permissions buildResolvedPermissions(Notebook noteRestrictions, Notebook linkedNoteBook){
            Permissions permissions = new Permissions();
            permissions.noExpungeNote      = linkedNoteBook.isNoExpungeNotes();
            permissions.expungeNoteSession = toFlag(permissions.noExpungeNote);

            permissions.noDelete            =         linkedNoteBook.isNoUpdateNotes();
            permissions.deleteSession       = toFlag(permissions.noDelete);
            permissions.noSetNotebook       =         linkedNoteBook.isNoUpdateNotes();
            permissions.setNotebookSession  = toFlag(permissions.noSetNotebook);
            permissions.noSetTags           =         linkedNoteBook.isNoUpdateNotes();
            permissions.setTagsSession      = toFlag(permissions.noSetTags);
            permissions.noSetNoteAttributes =         linkedNoteBook.isNoUpdateNotes();
            permissions.setNoteAttributesSession = toFlag(permissions.noSetNoteAttributes);

            permissions.noGetNoteVersion         =  false;
            permissions.getNoteVersionSession = 1;

            // Update title first checks if there are global notebook restrictions
            if (linkedNoteBook.isNoUpdateNotes()) {
                if (!noteRestrictions.isNoUpdateTitle()) {  // only the notebook blocks updates, the note itself allows them
                    permissions.updateTitleSession = 2;
                } else {
                    // note restrictions restrict updating this note so just set to false
                    permissions.noUpdateTitle = true;
                    permissions.updateTitleSession = -1;
                }
            } else {    // all updates are allowed
                permissions.updateTitleSession = 1;
            }

            // Update Content follows the steps of Update Title
            if (linkedNoteBook.isNoUpdateNotes()) {
                if (!noteRestrictions.isNoUpdateContent()) { // only the notebook blocks updates, the note itself allows them
                    permissions.updateContentSession = 2;
                } else {
                    // note restrictions restrict updating this note so just set to false
                    permissions.noUpdateContent = true;
                    permissions.updateContentSession = -1;
                }
            } else {    // all updates are allowed
                permissions.updateContentSession = 1;
            }

            // Follow the steps above for permission to email this note
            if (linkedNoteBook.isNoEmailNotes()) {
                if(!noteRestrictions.isNoEmail()){
                    permissions.emailSession = 2;
                }else{
                    permissions.noEmail = true;
                    permissions.emailSession = -1;
                }
            }else{
                permissions.emailSession = 1;
            }

            // Follow the steps above for permission to share this note
            if (linkedNoteBook.isNoShareNotes()) {
                if(!noteRestrictions.isNoShare()){
                    permissions.shareSession = 2;
                }else{
                    permissions.noShare = true;
                    permissions.shareSession = -1;
                }
            }else{
                permissions.shareSession = 1;
            }

            // Follow the steps above for permission to share this note publicly
            if (linkedNoteBook.isNoShareNotes()) {
                if(!noteRestrictions.isNoSharePublicly()){
                    permissions.sharePubliclySession = 2;
                }else{
                    permissions.noSharePublicly = true;
                    permissions.sharePubliclySession = -1;
                }
            }else{
                permissions.sharePubliclySession = 1;
            }

        // Reading always goes through the linked notebook session, even when some writes use code
        // 2.
        permissions.readSession = 1;

        return permissions;
    }

    /**
     * For a note shared on its own: operations that need the notebook are denied outright, and the
     * five note-level operations come straight from the note's restrictions, coded 2 (the single
     * shared note session) when allowed. Reading also uses session 2.
     */
    private static Permissions singleSharePermissions(Notebook restrictions){
        Permissions permissions = new Permissions();

        // First blacklist anything
        permissions.noDelete              = true;
        permissions.noSetNotebook         = true;
        permissions.noSetTags             = true;
        permissions.noSetNoteAttributes   = true;
        permissions.noExpungeNote         = true;
        permissions.noGetNoteVersion      = true;

        permissions.expungeNoteSession      = -1;
        permissions.deleteSession           = -1;
        permissions.setNotebookSession      = -1;
        permissions.setTagsSession          = -1;
        permissions.setNoteAttributesSession= -1;
        permissions.getNoteVersionSession   = -1;

        permissions.noUpdateTitle     =                   restrictions.isNoUpdateTitle();
        permissions.noUpdateContent   =                   restrictions.isNoUpdateContent();
        permissions.noEmail           =                   restrictions.isNoEmail();
        permissions.noShare           =                   restrictions.isNoShare();
        permissions.noSharePublicly   =                   restrictions.isNoSharePublicly();

        // Each of the five session codes below is derived from its own no* flag.
        permissions.updateTitleSession = permissions.noUpdateTitle ? -1 : 2;
        permissions.updateContentSession = permissions.noUpdateContent ? -1 : 2;
        permissions.emailSession = permissions.noEmail ? -1 : 2;
        permissions.shareSession = permissions.noShare ? -1 : 2;
        permissions.sharePubliclySession = permissions.noSharePublicly ? -1 : 2;
        permissions.readSession = 2;

        return permissions;
    }

    private enum NoteOperation{
        DELETE, SHARE, SET_TAGS, SET_NOTEBOOK, EXPUNGE
    }

    /**
     * Answers only whether moving the note to another notebook is allowed, by negating
     * noSetNotebook; a null Permissions yields false.
     */
    public static boolean canPerformOperation(@Nullable Permissions permissions){
        boolean canPerformOperation = true;
        if(permissions == null || NoteOperation.SET_NOTEBOOK == null){
            logger.w("canPerformOperation - permissions and/or operation is null; returning false", null);
            canPerformOperation = false;
        }
        else {
            canPerformOperation = !permissions.noSetNotebook;
        }
        return canPerformOperation;
    }

    // Look through all linked accounts in search of one which allows us to operate on a note. Set the
    // local account as the default, so that if we can't perform an operation once we find the correct account,
    // we will still have a best-effort account to return
    public static io.reactivex.Single<AbstractAccount> findAccountForNote(@NonNull String guid,@NonNull AbstractAccount localAccount){
        // The lookup runs when the Single is subscribed, and an exception from getPermissions
        // fails the Single. Only accounts that know the note's list type are considered. The first
        // such account is kept, and if it allows sharing the search stops there. Otherwise a later
        // account replaces the kept one whenever it allows sharing or content updates that the
        // kept one denies. For example, if the first account has noShare and the second allows
        // sharing, the second wins. localAccount is returned only when no account knows the note.
        return io.reactivex.Single.fromCallable(new Callable<AbstractAccount>() {
            @Override public AbstractAccount call () throws Exception {
                AbstractAccount topOp = null;
                Permissions topOpPermissions = null;
                // Pull permissions for guid for all accounts
                for(AbstractAccount account : AppLocator.accountManager().getAccounts(true)) {
                    if (account.getHelperStore().getNoteListType(guid) != NoteListHelper.NoteListType.UNKNOWN) {
                        Permissions tempP = getPermissions(account, guid);

                        if (topOp == null) {  // first valid account saved as the default
                            if (!tempP.noShare) {
                                topOp = account;
                                topOpPermissions = tempP;
                                break;
                            }
                            topOp = account;
                            topOpPermissions = tempP;
                        } else if (((topOpPermissions.noShare && !tempP.noShare) || (topOpPermissions.noUpdateContent && !tempP.noUpdateContent))) {
                            // Looks for valid accounts that would allow us higher access or can Update but currently saved can't
                            topOp = account;
                            topOpPermissions = tempP;
                        }
                    }
                }
                if (topOp != null) {
                    return topOp;
                } else {
                    return localAccount;
                }
            }
        });
    }

    @NonNull
    public static io.reactivex.Single<Notebook> getNotebookRestrictions(final AbstractAccount account, final String guid) {
        // Combines the workspace settings for the notebook with the linked notebook permissions by
        // turning both into integer bit masks and ANDing them, so a bit survives only when both
        // sources set it; the result is then marked with setNoSetInMyList(true).
        return account.getSpaceStore().getWorkspaceSettings(guid)
                .map(new io.reactivex.functions.Function<Notebook, Notebook>() {
                    @Override
                    public Notebook apply(Notebook ws) throws Exception {
                        Notebook ln = account.getLinkedProvider().getNotebookPermissions(guid);

                        Notebook notebook = DbSchedulers.toNoteRestrictions(DbSchedulers.fromNoteRestrictions(ws) & DbSchedulers.fromNoteRestrictions(ln));
                        notebook.setNoSetInMyList(true);
                        return notebook;

                    }
                })
                .onErrorReturn(new io.reactivex.functions.Function<Throwable, Notebook>() {
                    // Any error from the workspace lookup, including one thrown in the mapping
                    // step above, falls back to ANDing the linked permissions with the default
                    // restrictions; setNoSetInMyList is not applied on this path.
                    @Override
                    public Notebook apply(Throwable throwable) throws Exception {
                        logger.d("getNotebookRestrictions - No workspace found for this notebook", null);
                        Notebook ln = account.getLinkedProvider().getNotebookPermissions(guid);
                        int allow = DbSchedulers.fromNoteRestrictions(DbSchedulers.defaultNoteRestrictions());
                        return DbSchedulers.toNoteRestrictions(DbSchedulers.fromNoteRestrictions(ln) & allow);

                    }
                });
    }


    /**
     * Blocks on getNotebookRestrictions through blockingGet. The builder collects a log line with
     * the account, the note and the chosen branch. The finally block appends the result and logs
     * it on every exit, including early returns and thrown exceptions.
     */
    @WorkerThread
    @NonNull
    public static Permissions getPermissions(AbstractAccount account, String noteGuid) throws Exception {
        Permissions permissions = null;
        StringBuilder sb = new StringBuilder();
        sb.append("getPermissions(): ").append(account.getUserId()).append(" noteGuid:").append(noteGuid);

        try {
            // An empty or null guid returns a fresh Permissions without consulting any store.
            if (TextUtils.isEmpty(noteGuid)) {
                sb.append(" result:null_guid");
                permissions = new Permissions();
                return permissions;
            }

            NoteListHelper.NoteListType nlt = account.getHelperStore().getNoteListType(noteGuid);

            // Personal notes also get a fresh Permissions without any further lookups.
            if (nlt == NoteListHelper.NoteListType.PERSONAL) {
                permissions = new Permissions();
                sb.append(" result:null_guid");
                return permissions;
            }

            boolean isFromPremiumOrBusiness = (nlt == NoteListHelper.NoteListType.BUSINESS || nlt == NoteListHelper.NoteListType.LINKED);

            Notebook noteRestrictions =
                    account.getHelperStore().getNoteRestrictions(noteGuid, isFromPremiumOrBusiness);

            ///
            /// Co-space notes use the co-space share note session for every operation
            ///
            if (nlt == NoteListHelper.NoteListType.COOPERATION_SPACE_SHARE_NOTE) {
                // Missing restrictions are replaced with an empty Notebook here rather
                // than failing as for SINGLE; they are not used further, since every session is
                // set to 4.
                if (noteRestrictions == null) {
                    sb.append(" result:singleshare_missing_restrictions ");
                    noteRestrictions = new Notebook();
                }

                // Every code, including read, is 4, so each operation uses the co-space share
                // session; the no* flags stay as they are on a fresh Permissions.
                permissions = new Permissions();
                permissions.expungeNoteSession = 4;
                permissions.deleteSession = 4;
                permissions.setNotebookSession = 4;
                permissions.setTagsSession = 4;
                permissions.setNoteAttributesSession = 4;
                permissions.getNoteVersionSession = 4;
                permissions.readSession = 4;
                permissions.updateTitleSession = 4;
                permissions.updateContentSession = 4;
                permissions.emailSession = 4;
                permissions.shareSession = 4;
                permissions.sharePubliclySession = 4;

                sb.append(" result:singleshare");

            } else {
                // A single shared note cannot be built without its own restrictions, so this case
                // throws and getPermissions fails.
                if (nlt == NoteListHelper.NoteListType.SINGLE && noteRestrictions == null) {
                    sb.append(" result:singleshare_missing_restrictions");
                    throw new IllegalStateException("single share note is missing note restrictions");
                }

                if (nlt == NoteListHelper.NoteListType.SINGLE) {
                    sb.append(" result:singleshare");
                    permissions = singleSharePermissions(noteRestrictions);
                    return permissions;
                }

                if (nlt == NoteListHelper.NoteListType.PUBLIC_SHARE) {
                    sb.append(" result:publicshare");
                    permissions = publicSharePermissions();
                    return permissions;
                }

                // only check the notebook restrictions if a business or linked notebook note.
                if (nlt != NoteListHelper.NoteListType.BUSINESS && nlt != NoteListHelper.NoteListType.LINKED) {
                    // Any list type not handled above, such as UNKNOWN, is rejected here.
                    IllegalStateException ex = new IllegalStateException("unknown note type: " + nlt);
                    sb.append(" result:unknown_note_type");
                    throw ex;
                }

                // The notebook guid is looked up from the note, and its restrictions are then
                // fetched synchronously.
                String notebookGuid = account.getHelperStore().getNotebookGuid(noteGuid);
                Notebook notebook = getNotebookRestrictions(account, notebookGuid).blockingGet();

                // if note restrictions came back null, we just want to check the notebook restrictions
                if (noteRestrictions == null) {
                    sb.append(" result:build_linked_note_permissions");
                    permissions = buildLinkedNotePermissions(notebook);
                    return permissions;
                } else  // otherwise merge the notebook restrictions and the note restrictions
                {
                    sb.append(" result:build_resolved_permissions");
                    permissions = buildResolvedPermissions(noteRestrictions, notebook);
                    return permissions;
                }
            }
        } finally {
            sb.append(" permissions:").append(permissions != null ? permissions.toString() : null);
            logger.d(sb.toString(), null);
        }

        // Reached only by the co-space branch; every other path returns or throws earlier.
        return permissions;
    }


    /**
     * Picks a builder by which inputs are present, and passing false drops the notebook. For
     * example, note restrictions plus a notebook with false yield single-share permissions with
     * code 2 for allowed operations. With neither input, a fresh Permissions is returned.
     */
    public static Permissions permissionsFor(Notebook noteRestrictions, Notebook linkedNoteBook, boolean useNotebookRestrictions){
        linkedNoteBook = useNotebookRestrictions ? linkedNoteBook : null; // Otherwise ignore any notebook restriction passed in
        if(noteRestrictions == null && linkedNoteBook == null ){ return new Permissions(); } // There are no restrictions at all
        else if(noteRestrictions != null && linkedNoteBook == null){ return singleSharePermissions(noteRestrictions); } // There are no linked notebook restrictions; down to the single share note
        else if(noteRestrictions == null && linkedNoteBook != null){ return buildLinkedNotePermissions(linkedNoteBook); } // Only the notebook has restrictions
        else {return buildResolvedPermissions(noteRestrictions, linkedNoteBook); } // There are some note AND notebook restrictions
    }



    // Based on the session Id find the correct way to build a sync session
    public static BaseSession getSessionForNote(String guid, AbstractAccount account) throws Exception {
        // The note's readSession decides which kind of session opens it; getPermissions can throw,
        // for example for a single share without restrictions or for an unknown list type.
        int sessionId = getPermissions(account, guid).readSession;
        return sessionForNoteType(sessionId, guid, account);
    }

    // Retrieve the session which will allow you to view a note ( could be from a business notebook the user has been invited to or a single shared note
    // Session types: 0 account, 1 linked notebook, 2 single shared note, 3 public note, 4 co-space shared note
    @Nullable
    public static BaseSession sessionForNoteType(int sessionType, String guid, AbstractAccount account) throws Exception {
        // The account session is requested first because the linked, single, co-space and public
        // sessions are all obtained from it.
        EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), account.getSessionInfo());

        if (sessionType == 0) {
            return EvernoteService.getSession2(Evernote.getAppContext(), account.getSessionInfo());
        } else if (sessionType == 1) {
            return session.getLinkedNotebookSessionWithNote(Evernote.getAppContext(), guid);
        } else if (sessionType == 2) {
            return session.getSingleSessionWithNote(guid);
        } else if (sessionType == 4) {
            return session.getVelviTraShareNoteSession(guid);
        } else if (sessionType == 3) {
            // A public note needs its public URL; without one, or for any type not listed here,
            // null is returned.
            PublicNoteUrl shareKeyUrl = account.getSyncHelper().getPublicNoteUrl(guid);
            if (shareKeyUrl != null) {
                return session.getSingleSessionForPublicNote(shareKeyUrl);
            }
        }

        return null;
    }
}
