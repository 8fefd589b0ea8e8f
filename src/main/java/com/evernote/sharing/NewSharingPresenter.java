package com.evernote.sharing;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.sharing2.ShareRestrictions;

import net.grandcentrix.thirtyinch.TiPresenter;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

/**
 * Base of the sharing screens' presenters: holds the shared note or notebook (guid, linked notebook
 * guid), the account and the logger, and declares what the screen asks of its presenter (the
 * recipient rows, privilege changes, stopping all sharing, the public link).
 */
public abstract class NewSharingPresenter extends TiPresenter<SharingView> {
    /** How long a share change may wait for the server. */
    public static final long REQUEST_TIMEOUT_MS = 60_000L;
    /** The shortest time before a change's result is shown, so the progress does not flash. */
    protected static final long TIMER_DELAY = 500L;

    protected TaggedLogger logger;
    protected final String mAttachGuid;
    protected final String mAttachLNBGuid;
    protected final AbstractAccount account;
    protected final boolean includeLinked;
    protected final boolean showParentNotebook;
    protected String parentNotebookGuid;

    protected NewSharingPresenter(TaggedLogger logger, String guid, String linkedNotebookGuid,
                                  AbstractAccount account, boolean includeLinked, boolean showParentNotebook) {
        this.logger = logger;
        this.mAttachGuid = guid;
        this.mAttachLNBGuid = linkedNotebookGuid;
        this.account = account;
        this.includeLinked = includeLinked;
        this.showParentNotebook = showParentNotebook;
    }

    /** The view attached now, or null between detach and the next attach. */
    protected SharingView getCurrentView() {
        return getView();
    }

    public String getNoteGuid() {
        return mAttachGuid;
    }

    public String getLinkedNotebookGuid() {
        return mAttachLNBGuid;
    }

    /** The rows that stand for people: all but a business publish row that is not published. */
    protected List<RecipientItem> filterRecipients(List<? extends RecipientItem> items) {
        if (items == null) {
            return new ArrayList<>();
        }
        Predicate<RecipientItem> allowed = new ContactAllowedFilter(this);
        return Observable.<RecipientItem>fromIterable(items).filter(allowed).toList().blockingGet();
    }

    public abstract void setView(SharingView view);

    public abstract void fetchData();

    public abstract List<RecipientItem> getRecipients();

    /** The rows that count as people the item is shared with. */
    public abstract int countRecipients(List<RecipientItem> recipients);

    public abstract boolean canEditRecipient(RecipientItem item);

    public abstract boolean canRemoveRecipient(RecipientItem item);

    public abstract RecipientPermissions getPermissions(RecipientItem item);

    /** Gives the recipient the new level, or removes it for {@link PrivilegeLevel#UNSHARE}. */
    public abstract void changePrivilege(RecipientItem item, PrivilegeLevel newValue);

    public abstract void unshareAll();

    /** Stops all sharing and notifies the former recipients about the item titled so. */
    public abstract void unshareAll(String title);

    public abstract boolean isEditable();

    public abstract boolean isProfileUnshareEnabled();

    public abstract String getPublicLink();

    public abstract boolean canUsePublicLink();

    public abstract boolean canShowPublicLinkOption();

    public abstract void onPrivateLinkClick();

    /** One row of the recipients list; getItem() is what the row shows, getItemType() its kind. */
    public interface RecipientItem {
        Object getItem();

        int getItemType();
    }

    /** Makes the recipient that a row of another list stands for. */
    public interface RecipientProvider {
        Object createRecipient();

        int getType();
    }

    /** The levels a recipient can be given on the screen, and the removal of the recipient. */
    public enum PrivilegeLevel {
        READ_NOTE, MODIFY_NOTE, FULL_ACCESS, UNSHARE
    }

    /** What may be offered for one recipient: its restrictions and where the share comes from. */
    public static class PrivilegeOptions {
        private final ShareRestrictions restrictions;
        private final boolean invitation;
        private final boolean linkedNotebook;
        private final boolean businessNotebook;

        public PrivilegeOptions(ShareRestrictions restrictions, boolean invitation,
                                boolean linkedNotebook, boolean businessNotebook) {
            this.restrictions = restrictions;
            this.invitation = invitation;
            this.linkedNotebook = linkedNotebook;
            this.businessNotebook = businessNotebook;
        }

        /** No restrictions, not an invitation, in a notebook of the user's own. */
        public static PrivilegeOptions none() {
            return new PrivilegeOptions(null, false, false, false);
        }
    }

    /** What the screen lets the user do to one recipient. */
    public static class RecipientPermissions {
        public static RecipientPermissions create() {
            return new RecipientPermissions();
        }
    }
}
