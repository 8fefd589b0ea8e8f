/*
 * Drives the sharing screen for one note. fetchData loads the note's permissions, public link and
 * recipients on the io scheduler, turns them into list items and hands them to the SharingView on
 * the Android main thread. It also fills the shared state (permissions, publicLink, memberships
 * and invitations keyed by id, recipientItems) that the getters and the can/is checks read.
 * changePrivilege, unshareAll and the public-link methods use that state to call the sharing
 * services and then refresh the view. Before a change, previousItems saves the affected recipients
 * so the companion's sendNotification can notify them afterwards; it clears the snapshot once it
 * has sent.
 */
package com.evernote.sharing

import android.text.TextUtils
import app.core.data.note.lookup.NoteLookup
import app.core.data.repo.CoSpaceNoteRepository
import app.sharing.SharingRpcClient
import app.notify.model.InviteRequest
import com.evernote.Evernote
import com.evernote.ShareChangeIntent
import com.evernote.android.plurals.PluralFormatter
import com.evernote.client.AbstractAccount
import com.evernote.client.NoteShareClient
import com.evernote.client.analytics.EventTracker
import com.evernote.client.analytics.EventTracker2
import com.evernote.lifecycle.LifecycleBinder
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.sharing.profile.ProfileSharingPresenter
import com.evernote.edam.sharing.Invitation
import com.evernote.thrift.sharing.Membership
import com.evernote.thrift.sharing.PermissionUpdateResult
import com.evernote.account.Privilege
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.helper.NoteHelper
import com.evernote.ui.helper.NoteListHelper
import com.evernote.ui.helper.NotePermissions
import com.evernote.ui.helper.Permissions
import com.evernote.ui.helper.ShareUtils
import com.evernote.util.AppLocator
import com.evernote.util.Features
import com.evernote.util.StringUtils
import com.evernote.util.ToastUtils
import com.obnevio.voicenote.R
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * Presenter for one note's sharing screen. The note guid, linked notebook guid, account and the
 * include/show flags go to the superclass; init stores the other collaborators.
 */
open class NoteSharePresenter(logger: TaggedLogger, shareUtils: ShareUtils, networkUtils: DeviceHelper, plurals: PluralFormatter,
                              noteSharingApi: NoteShareClient,
                              account: AbstractAccount, guid: String,
                              parentNotebookGuid: String?,
                              linkedNotebookGuid: String?, includeLinked: Boolean, showParentNotebook: Boolean)
    : NewSharingPresenter(logger, guid, linkedNotebookGuid, account, includeLinked, showParentNotebook)
{
    /**
     * Membership per recipient user id, built from getSharedNote results; changePrivilege looks it
     * up by recipient.userId. Stays null until the server load succeeds, and is set to null when
     * the direct-recipient fallback is used.
     */
    protected var membershipsById: Map<Int, Membership>? = null

    /**
     * Invitation per recipient identity id, filled and cleared together with membershipsById;
     * changePrivilege looks it up by recipient.identityId.
     */
    protected var invitationsById: Map<Long, Invitation>? = null

    /**
     * Current account's permissions on the note, loaded by fetchData; stays null if loading fails,
     * and hasSharingPermission and isEditable then treat the user as unable to share.
     */
    protected var sharingPermissions: Permissions? = null

    /**
     * Public link URL, from the note's sharing properties or from createPublicLink;
     * canUsePublicLink needs it to be non-null.
     */
    protected var publicLink: String? = null

    /**
     * Recipients last passed to setSharedRecipients; the unshare branch of changePrivilege removes
     * the changed item from it.
     */
    protected var sharedRecipients: List<NoteListHelper.NotebookRecipient>? = null

    /**
     * Items the view shows: one per recipient, anonymous recipients with the same privilege merged
     * into a group item, and an optional parent notebook header at the end.
     */
    protected var recipientItems: MutableList<NewSharingPresenter.RecipientItem>? = null

    /**
     * Snapshot of the recipients affected by the latest change; sendNotification reads it and then
     * sets it to null.
     */
    protected var previousItems: MutableList<NewSharingPresenter.RecipientItem>? = null

    /**
     * True when the note is shared with other users or ProfileSharingPresenter allows sharing (see
     * fetchData); it gates unshareAll and the unshare option in the view.
     */
    protected var profileUnshareEnabled = false

    protected var shareUtils: ShareUtils

    protected var sharingHelper: NoteHelper

    protected var plurals: PluralFormatter

    protected val features: Features

    protected val tracker: EventTracker

    /**
     * All three conditions must hold: a known link, public links allowed by the session, and share
     * permission. With publicLink still null this returns false even when the session allows
     * public links.
     */
    override fun canUsePublicLink(): Boolean {
        return publicLink != null && account.sessionInfo.isPublicLinkAllowed && hasSharingPermission()
    }

    /**
     * Unlike canUsePublicLink, a link need not exist yet, but the PUBLIC_LINKS feature must be
     * enabled for the account.
     */
    override fun canShowPublicLinkOption(): Boolean {
        return account.sessionInfo.isPublicLinkAllowed && hasSharingPermission() &&
                features.isEnabledForAccount(Features.Feature.PUBLIC_LINKS, account)
    }

    /**
     * The item is not inspected; every recipient is editable exactly when the current user may
     * share.
     */
    override fun canEditRecipient(item: NewSharingPresenter.RecipientItem): Boolean {
        return hasSharingPermission()
    }

    /**
     * Mutates entries in place and returns the same list. For each recipient item (type 0) whose
     * contact has no name, it removes every later unnamed recipient with the same privilege and
     * replaces the first one with an AnonymousGroupItem. Example: [A anon priv 1, B named, C anon
     * priv 1, D anon priv 2] removes C, so count is 1 and A becomes a group labelled with 2; D has
     * no later match and stays a plain item.
     */
    private fun mergeAnonymousUsers(entries: MutableList<NewSharingPresenter.RecipientItem>): MutableList<NewSharingPresenter.RecipientItem> {
        var firstGroupIndex = 0
        // merge later anonymous recipients with the same privilege into the first one
        while (firstGroupIndex < entries.size - 1) {
            val firstItem = entries[firstGroupIndex]
            if (firstItem.itemType == 0) {
                val firstRecipient = (firstItem as NotebookRecipientItem).recipient
                if (!firstRecipient.contact.isSetName()) {
                    var count = 0
                    val firstPrivilege = firstRecipient.privilege
                    // Scans from the end toward the first item so that removeAt never shifts an
                    // index still to be visited.
                    var i = entries.size - 1
                    while (i > firstGroupIndex) {
                        val item = entries[i]
                        if (item.itemType == 0) {
                            val recipient = (item as NotebookRecipientItem).recipient
                            if (!recipient.contact.isSetName() && recipient.privilege == firstPrivilege) {
                                entries.removeAt(i)
                                count++
                            }
                        }
                        i--
                    }
                    // A lone anonymous recipient stays a NotebookRecipientItem. The new group item
                    // has type 4, so later passes never treat it as a group start.
                    if (count > 0) {
                        // count + 1 includes the first recipient, which is kept as the group's
                        // representative.
                        val s = plurals.format(R.string.plural_anonymous_user_shared, "N", (count + 1).toString())
                        entries[firstGroupIndex] = AnonymousGroupItem(AnonymousGroupEntry(s, firstPrivilege))
                    }

                }
            }
            firstGroupIndex++
        }
        return entries
    }

    /**
     * Display text and shared privilege value for a merged group of anonymous recipients.
     */
    class AnonymousGroupEntry(val text: String, val privilege: Int)

    /**
     * List item of type 4 wrapping an AnonymousGroupEntry. When compared with an entry, equals
     * defers to that entry's own equality; otherwise it uses the default equality.
     */
    class AnonymousGroupItem(private val entry: AnonymousGroupEntry) : NewSharingPresenter.RecipientItem {

        override fun getItem(): Any? {
            return entry
        }

        /**
         * Item type codes used in this file: 0 for a recipient, 3 for the parent notebook header,
         * 4 for an anonymous group.
         */
        override fun getItemType(): Int = 4

        override fun equals(other: Any?): Boolean {
            return if (other is AnonymousGroupEntry) {
                other == entry
            } else super.equals(other)
        }
    }

    /**
     * Header text naming the parent notebook and how many of its notes are shared.
     */
    class ParentNotebookText(val text: String)

    /**
     * Type 3 header row. countRecipients and sendNotification skip it, and mergeAnonymousUsers
     * ignores it because its type is not 0.
     */
    class ParentNotebookItem(var notebookText: ParentNotebookText) : NewSharingPresenter.RecipientItem {

        override fun getItem(): Any? {
            return notebookText
        }

        override fun getItemType(): Int = 3

        override fun equals(other: Any?): Boolean {
            return if (other is ParentNotebookText) {
                other == notebookText
            } else super.equals(other)
        }
    }

    /**
     * Type 0 item wrapping one recipient. mergeAnonymousUsers relies on type 0 meaning this class
     * when it casts.
     */
    class NotebookRecipientItem(var recipient: NoteListHelper.NotebookRecipient) : NewSharingPresenter.RecipientItem {

        override fun getItem(): Any {
            return recipient
        }

        override fun getItemType(): Int = 0

        override fun equals(other: Any?): Boolean {
            return if (other is NoteListHelper.NotebookRecipient) {
                other == recipient
            } else super.equals(other)
        }
    }

    /**
     * Only items wrapping a NotebookRecipient can match, by comparing its userId with the
     * account's userId; group and header items give false. Any exception is logged and also gives
     * false.
     */
    private fun isCurrentUser(item: NewSharingPresenter.RecipientItem): Boolean {
        try {
            if (item.item is NoteListHelper.NotebookRecipient) {
                return (item.item as NoteListHelper.NotebookRecipient).userId == account!!.userId
            }
        } catch (e: Exception) {
            logger!!.error("isCurrentUser(): error", e)
        }

        return false
    }

    /**
     * Set through setView; unshareAll falls back to it when currentView is null.
     */
    @JvmField
    internal var view: SharingView? = null

    protected var noteSharingApi: NoteShareClient

    protected var networkUtils: DeviceHelper

    /**
     * logger and parentNotebookGuid are assigned to properties held by the superclass;
     * sharingHelper is the account's helperStore, the same store other methods reach through
     * account.helperStore.
     */
    init {
        this.logger = logger
        this.shareUtils = shareUtils
        this.networkUtils = networkUtils
        this.noteSharingApi = noteSharingApi
        this.sharingHelper = account.helperStore
        this.parentNotebookGuid = parentNotebookGuid
        this.plurals = plurals
        this.features = AppLocator.features()
        this.tracker = AppLocator.tracker()

    }

    /**
     * Every item gets the same default permissions from RecipientPermissions.create().
     */
    override fun getPermissions(item: NewSharingPresenter.RecipientItem): NewSharingPresenter.RecipientPermissions {
        return NewSharingPresenter.RecipientPermissions.create()
    }

    override fun getPublicLink(): String? {
        return publicLink
    }

    override fun setView(view: SharingView) {
        this.view = view
    }

    /**
     * Skips the parent notebook header and the current user; a merged anonymous group counts as
     * one. Example: [you, Bob, group of 3, header] gives 2.
     */
    override fun countRecipients(recipients: List<NewSharingPresenter.RecipientItem>): Int {
        var recipientCount = 0
        for (item in recipients) {
            if (item is ParentNotebookItem) {
                continue
            }
            if (!isCurrentUser(item)) {
                recipientCount++
            }
        }
        return recipientCount
    }

    override fun getRecipients(): List<NewSharingPresenter.RecipientItem>? {
        return recipientItems
    }

    /**
     * Changes or removes one recipient's access. It saves a notification snapshot, handles the
     * offline case, sends the update with a timeout, updates the local store and lists, and then
     * tells the view about success or failure.
     */
    override fun changePrivilege(c: NewSharingPresenter.RecipientItem,
                                 newValue: NewSharingPresenter.PrivilegeLevel) {
        val view = this.currentView as SharingView?
        val newPreviousItems = ArrayList<NewSharingPresenter.RecipientItem>()
        // The snapshot holds only the changed item; merging a one-item list leaves it unchanged.
        newPreviousItems.add(c)
        mergeAnonymousUsers(newPreviousItems)
        this.previousItems = newPreviousItems
        val recipient = c.item as NoteListHelper.NotebookRecipient
        // Maps the level to a Privilege by its ordinal, so PrivilegeLevel order must line up with
        // Privilege values; the later p == null check covers an ordinal with no matching
        // Privilege.
        val p = Privilege.findByValue(newValue.ordinal)
        val isUnshare = NewSharingPresenter.PrivilegeLevel.UNSHARE === newValue
        // Offline: nothing is sent. The error is shown only if a real change was requested, and
        // the list is redrawn from recipientItems so the control returns to its stored value.
        if (networkUtils.isOffline) {
            if (view != null) {
                if (isUnshare || p!!.value != recipient.privilege) {
                    view.showError(R.string.notebook_sharing_error_network)
                }
                view.showItems(recipientItems);
            }
            logger!!.error("onPrivilegeChange(): Network unreachable.", null)
            return;
        }
        // A request goes out when p is null or the privilege really changes; choosing the
        // recipient's current privilege with a non-null p sends nothing.
        val isChangePrivilege = !isUnshare && p!!.value != recipient.privilege;
        if (p == null || isChangePrivilege) {
            if (view != null) {
                view.showLoading();
            }
            // Either relationship can be null, for example after fetchData fell back to direct
            // recipients with null maps.
            val membership = if (membershipsById != null) membershipsById!![recipient.userId] else null;
            val invitation = if (invitationsById != null) invitationsById!![recipient.identityId] else null;
            // Runs on io and fails after REQUEST_TIMEOUT_MS; map turns a result that has errors
            // into an exception and applies a success to local state.
            val updateSingle = shareUtils.updateSingleNoteSharePrivilege(mAttachGuid, recipient, membership, invitation, p)
                    ?.subscribeOn(Schedulers.io())
                    ?.timeout(NewSharingPresenter.REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS)!!
                    .map({ raw ->
                        val result = raw as PermissionUpdateResult;
                        // A result carrying errors is turned into an exception so the error
                        // handler shows the failure.
                        if (result.isSetErrors) {
                            logger!!.error("Failed to update single note share permission:", null)
                            throw Exception("Failed to update single note share permission:" + result.errors);
                        }
                        when {
                            // Removes the local share by userId when it is positive, otherwise by
                            // identityId, then drops the item from both in-memory lists.
                            isUnshare -> {
                                if (recipient.userId > 0) {
                                    account.helperStore.removeSharedNoteForUser(mAttachGuid, recipient.userId);
                                } else if (recipient.identityId > 0) {
                                    account.helperStore.removeSharedNoteRecipient(mAttachGuid, recipient.identityId.toInt());
                                }
                                (sharedRecipients!! as MutableList<Any?>).remove(c);
                                recipientItems!!.remove(c);
                            }
                            isChangePrivilege -> {
                                // The stored privilege is keyed by identityId, then mirrored on
                                // the recipient object.
                                account.helperStore.updateSharedNotePrivilege(mAttachGuid, recipient.identityId.toInt(), p!!.value);
                                recipient.privilege = p.value;
                            }
                        }
                        if (p != null) {
                            recipient.privilege = p.value;
                        }
                        return@map true;
                    });
            // Zipping with a timer delays the result until both the timer and the request finish,
            // so progress stays visible for at least TIMER_DELAY ms; the timer's value is
            // discarded.
            Maybe.zip(Maybe.timer(TIMER_DELAY, TimeUnit.MILLISECONDS, Schedulers.computation()), updateSingle,
                            BiFunction<Long, Boolean, Boolean> { first, second -> second })
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorComplete {
                        logger!!.error("updateSingleNoteSharePrivilege(): Error", it)
                        val currentView = this.currentView as SharingView?;
                        if (currentView != null) {
                            currentView.sendChangeBroadcast(broadcastShareChanged(this));
                            currentView.showError(R.string.operation_failed);
                            currentView.showItems(recipientItems);
                            currentView.dismissProgress();
                        }
                        true;
                    }
                    .subscribeOn(Schedulers.io())
                    .subscribe {
                        logger!!.debug("updateSingleNoteSharePrivilege(): success:" + it, null);
                        val mainView = this.currentView as SharingView?;
                        if (mainView != null) {
                            // On success the broadcast is sent for both change and unshare; only
                            // an unshare redraws the list, tracks the event and notifies the
                            // removed recipient with type 4.
                            mainView.sendChangeBroadcast(broadcastShareChanged(this));
                            if (isUnshare) {
                                mainView.showItems(recipientItems);
                                EventTracker2.trackEvent("SPACE", "Share_Note_Page", "Remove_Member_Success", null)
                                // sendNotification reads the one-item previousItems snapshot made
                                // above and then clears it.
                                sendNotification(this, this.sharingHelper!!.getNoteTitle(mAttachGuid, includeLinked), mAttachGuid, 4);
                            }
                            mainView.showMessage(R.string.new_sharing_permission_changed);
                            mainView.dismissProgress();
                        }
                    }
        }
    }

    /**
     * With no title, the success path sends no notification.
     */
    override fun unshareAll() {
        unshareAll(null)
    }

    /**
     * Stops sharing the note with everyone. Offline it only shows an error; otherwise it acts only
     * when isProfileUnshareEnabled() is true.
     */
    override fun unshareAll(title: String?) {
        if (recipientItems != null) {
            // The copy saves everyone shared with before the change, for sendNotification.
            previousItems = ArrayList<NewSharingPresenter.RecipientItem>(recipientItems!!)
        }
        val view = currentView as SharingView?
        if (networkUtils!!.isOffline) {
            if (view != null) {
                view!!.showError(R.string.notebook_sharing_error_network)
            }
            logger!!.error("unshareAll(): Network unreachable.", null)
            return
        }
        if (isProfileUnshareEnabled()) {
            if (view != null) {
                view!!.showLoading()
            }
            // The recipient count and link state are read before the request, so the resulting
            // title reflects the recipients that existed before unsharing.
            val recipientCount = countRecipients(filterRecipients(recipientItems))
            val publicLinkEnabled = canUsePublicLink()
            Single.fromCallable(Callable<Int> {
                // Blocking calls inside the callable run on io; any exception they throw goes to
                // the error handler below.
                noteSharingApi!!.stopSharingNote(mAttachGuid)
                val messageId: Int
                if (publicLinkEnabled) {
                    // Blocks the io thread until unlinking finishes, so the chosen message matches
                    // what actually happened.
                    unlinkPublicLink()!!.blockingAwait()
                    messageId = if (profileUnshareEnabled)
                        R.string.stop_sharing_with_everyone_note_success_and_unlink
                    else
                        R.string.public_link_disabled
                } else {
                    messageId = R.string.stop_sharing_with_everyone_note_success
                }
                logger!!.debug("unshareAll(): success!", null)
                // Starts a reload of sharing state; fetchData subscribes its own pipeline, so this
                // returns before the reload finishes.
                fetchData()
                messageId
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ messageId ->
                        android.util.Log.d("profile", "profile note title is:" + title)
                        ToastUtils.showToast(R.string.profile_stop_share_success)
                        // Recipients are notified with type 5 only when a title was given; the
                        // notification uses the snapshot taken at the start.
                        if (!TextUtils.isEmpty(title)) {
                            android.util.Log.d("profile", "profile before send notification")
                            sendNotification(this@NoteSharePresenter, title, mAttachGuid, 5)
                        }
                        // Uses the view captured at call time if there was one, otherwise the view
                        // from setView; the title plural gets N = recipientCount.
                        if (view != null) {
                            view!!.dismissProgress()
                            view!!.setTitle(plurals.format(messageId, "N", recipientCount.toString()))
                        } else {
                            this.view!!.dismissProgress()
                            this.view!!.setTitle(plurals.format(messageId, "N", recipientCount.toString()))
                        }
                    }) { throwable ->
                        logger!!.error("unshareAll(): error!", throwable)
                        if (view != null) {
                            view!!.dismissProgress()
                            view!!.showMessage(R.string.stop_sharing_with_everyone_note_fail)
                        } else {
                            this.view?.showMessage(R.string.stop_sharing_with_everyone_note_fail)
                        }
                    }

        }

    }

    override fun getLinkedNotebookGuid(): String? {
        return mAttachLNBGuid
    }

    override fun getNoteGuid(): String? {
        return mAttachGuid
    }

    /**
     * Every item is removable here; whether the user may act is decided by canEditRecipient and
     * hasSharingPermission.
     */
    override fun canRemoveRecipient(item: NewSharingPresenter.RecipientItem): Boolean {
        return true
    }

    /**
     * Fetches the note URL on io, bound to the presenter's lifecycle. A non-empty result is shown
     * as a link; an error or empty result shows the link error.
     */
    override fun onPrivateLinkClick() {
        account.helperStore.getNoteUrlAsync(mAttachGuid).subscribeOn(Schedulers.io())
                .compose(LifecycleBinder.bindLifecycleMaybe<String>(this@NoteSharePresenter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result, throwable ->
                    if (throwable == null && !TextUtils.isEmpty(result)) {
                        val currentView = this.currentView as SharingView?;
                        currentView!!.showLink(result);
                    } else {
                        logger!!.error("onUserClickPrivateLink ", throwable);
                        val currentView: SharingView = this.currentView as SharingView
                        currentView.showLinkError()
                    }
                }
    }

    /**
     * Requires loaded permissions that allow both email and sharing.
     */
    override fun isEditable(): Boolean {
        return sharingPermissions != null && !sharingPermissions!!.noEmail && !sharingPermissions!!.noShare
    }

    /**
     * A known link is returned at once. Otherwise the link is fetched on io, an empty result fails
     * with IllegalArgumentException, and a good one is stored in publicLink so later calls reuse
     * it.
     */
    fun createPublicLink(): Single<String> {
        return if (publicLink != null) {
            Single.just(publicLink)
        } else Single.fromCallable(Callable<String> {
            val uri = shareUtils.getSharingLink(mAttachGuid, mAttachLNBGuid)
            if (StringUtils.isNullOrEmpty(uri)) {
                throw IllegalArgumentException("note link is empty")
            }
            publicLink = uri
            // The link is logged only when the build is not a custom build.
            if (!Evernote.isCustomBuild()) {
                logger!!.debug("createPublicLink: got note sharing link: " + uri, null)
            }
            uri
        }).subscribeOn(Schedulers.io())
    }

    /**
     * Null permissions, before or after a failed load, count as no sharing permission.
     */
    fun hasSharingPermission(): Boolean {
        return sharingPermissions != null && !sharingPermissions!!.noShare
    }

    override fun isProfileUnshareEnabled(): Boolean {
        android.util.Log.d("profile", "profile unshare is enabled:" + profileUnshareEnabled)
        return this.profileUnshareEnabled
    }

    /**
     * Builds recipientItems from recipients, appends the parent notebook header when it applies,
     * merges anonymous recipients and stores the relationship maps. fetchData calls it on the io
     * thread.
     */
    fun setSharedRecipients(recipients: List<NoteListHelper.NotebookRecipient>,
                             membershipsById: Map<Int, Membership>?,
                             invitationsById: Map<Long, Invitation>?) {
        logger!!.debug("setSharedRecipients(): " + recipients.size, null)
        sharedRecipients = recipients
        val recipientItems = ArrayList<NewSharingPresenter.RecipientItem>()
        for (r in recipients) {
            recipientItems.add(NotebookRecipientItem(r))
        }
        // The header is added only for a known parent notebook whose shared-note count from the
        // linked provider is positive; its text gets that count as N and the notebook name.
        if (parentNotebookGuid != null) {
            val count = account!!.linkedProvider.countSharedNotebookNotes(parentNotebookGuid, this.includeLinked);
            if (count > 0) {
                val notebookName = account.linkedProvider.getNotebookName(parentNotebookGuid, includeLinked);
                val headerText = ParentNotebookText(plurals.format(R.string.plural_parent_notebook_shared, "N",
                        count.toString(), "NOTEBOOK", notebookName))
                recipientItems.add(ParentNotebookItem(headerText))
            }
        }
        // Merging runs after the header is appended; the header's type is not 0, so it stays last
        // and untouched.
        mergeAnonymousUsers(recipientItems);
        this.recipientItems = recipientItems
        this.membershipsById = membershipsById
        this.invitationsById = invitationsById
    }

    /**
     * One Completable on io with independent steps: permissions and the unshare flag, then the
     * public link, then recipients. Each failure is logged. Only a permission error from
     * getSharedNote fails the Completable. The outcome is applied on the main thread and bound to
     * the lifecycle.
     */
    override fun fetchData() {
        Completable.fromCallable {
            logger!!.debug("fetchData(): start", null)
            var success = false // true once the recipients were loaded from the server
            var resultE: Exception? = null
            try {
                // The flag is the OR of two checks: the note is shared with other users, or
                // sharing is allowed for it.
                profileUnshareEnabled = account.helperStore.isSharedWithOtherUsers(mAttachGuid)
                val sharingAllowed = ProfileSharingPresenter.isSharingAllowed(mAttachGuid, account)
                this@NoteSharePresenter.profileUnshareEnabled = this@NoteSharePresenter.profileUnshareEnabled || sharingAllowed
                // Permissions must load first, because hasSharingPermission and clampPrivilege
                // below depend on them.
                sharingPermissions = NotePermissions.getPermissions(account, mAttachGuid)
            } catch (exception: Exception) {
                logger!!.error("loadPermissions() failed ", exception)
            }

            // load public link info
            try {
                // Passes whether the device is online; a null result leaves publicLink unchanged.
                val sharingProps = shareUtils.getNoteSharingProperties(mAttachGuid, !networkUtils.isOffline, mAttachLNBGuid)
                if (sharingProps != null) {
                    publicLink = sharingProps.url
                }
            } catch (e: Exception) {
                logger!!.error("loadPublicLink(): get note sharing properties error", e)
            }
            try {
                logger!!.debug("loadShareRecipients(): first try", null)
                // Without share permission the server is not asked, and the direct-recipient
                // fallback below runs.
                if (hasSharingPermission()) {
                    try {
                        logger!!.debug("loadShareRecipients(): second try", null)
                        val results = noteSharingApi!!.getSharedNote(mAttachGuid)
                        if (results != null) {
                            logger!!.debug("loadShareRecipients(): relationships not null", null)

                            val result = ArrayList<NoteListHelper.NotebookRecipient>()
                            // build recipient list, keep track of associations between a recipient's identityId or
                            // userId and their respective sharing relationship
                            val userRelationships = HashMap<Int, Membership>()
                            val contactRelationships = HashMap<Long, Invitation>()

                            // user memberships
                            if (results.isSetMemberships) {
                                logger!!.debug("loadShareRecipients(): has memberships " + results.memberships.size, null)
                                for (m in results.memberships) {
                                    userRelationships.put(m.recipientUserId, m)
                                    result.add(shareUtils.fromMembership(m))
                                }
                            }

                            // contact invitations
                            if (results.isSetInvitations) {
                                logger!!.debug("loadShareRecipients(): has invitations: " + results.invitations.size, null)
                                for (i in results.invitations) {
                                    contactRelationships.put(i.recipientIdentityId, i)
                                    result.add(NoteListHelper.NotebookRecipient.fromRecipient(i))
                                }
                            }

                            // limit the current user's entry to the permissions loaded above
                            for (nbr in result) {
                                if (nbr.userId == account.userId) {
                                    val oldPrivilege = Privilege.findByValue(nbr.privilege)
                                    nbr.clampPrivilege(sharingPermissions)
                                    val newPrivilege = Privilege.findByValue(nbr.privilege)
                                    if (oldPrivilege !== newPrivilege) {
                                        logger!!.debug("Updated privilege level for current user item, old $oldPrivilege, new $newPrivilege", null)
                                    }
                                }
                            }

                            setSharedRecipients(result, userRelationships, contactRelationships)
                            success = true
                        }
                    } catch (e: Exception) {
                        // A permission error is kept so it is rethrown at the end, and it starts a
                        // lookup of the note. Any other error is cleared, so only the fallback
                        // handles it.
                        resultE = e
                        if (noteSharingApi!!.isPermissionError(e)) {
                            // a permission error is passed on; a lookup of the note is started as well
                            NoteLookup.forNote(mAttachGuid).observe(NoteAccessCallback(this@NoteSharePresenter))
                        } else {
                            logger!!.error("loadShareRecipients(): error getting results from server", e)
                            resultE = null
                        }
                    }

                }

                // Runs whenever the server list was not set, including after an error; the maps
                // become null, so changePrivilege then sends no membership or invitation.
                if (!success) {
                    try {
                        logger!!.debug("loadShareRecipients(): not successful, get direct single note shared with", null)
                        setSharedRecipients(shareUtils.getDirectRecipients(mAttachGuid), null, null)
                    } catch (e: Exception) {
                        logger!!.error("loadShareRecipients(): get note sharing properties error", e)
                    }
                }
            } catch (e: Exception) {
                logger!!.error("loadShareRecipients(): get note sharing properties error", e)
                // Errors outside the inner block are cleared, so they never fail the Completable.
                resultE = null
            }

            // Rethrowing routes the failure to the error handler, which closes the screen.
            if (resultE != null) {
                throw resultE
            }
        }
                .subscribeOn(Schedulers.io())
                .compose(LifecycleBinder.bindLifecycleCompletable(this@NoteSharePresenter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val currentView = this.currentView as SharingView?
                    logger!!.debug("fetchData(): onSubscribe", null)
                    // On success the view gets the items, the unshare option when enabled, and
                    // invite and description settings that depend on share permission and the
                    // PUBLIC_LINKS feature.
                    if (currentView != null) {
                        logger!!.debug("fetchData(): onSubscribe(): call showPeople", null)
                        currentView.showItems(recipientItems)
                        if (profileUnshareEnabled) {
                            currentView.showUnshareOption()
                        }
                        if (!hasSharingPermission()) {
                            currentView.setDescription(R.string.only_people_with_access_internal_link)
                            currentView.setInviteEnabled(false)
                        } else {
                            if (!features.isEnabledForAccount(Features.Feature.PUBLIC_LINKS, account)) {
                                currentView.setDescription(R.string.only_people_with_access)
                            } else {
                                // With public links available, the toggle reflects
                                // canUsePublicLink, which also needs a known link.
                                currentView.setPublicLinkEnabled(canUsePublicLink())
                            }
                            currentView.setInviteEnabled(true)
                        }
                    }
                }) { throwable ->
                    logger!!.error("fetchData(): error encountered", throwable)
                    val currentView = this.currentView as SharingView?
                    if (currentView == null) {
                        logger!!.error("view in error handler is null, that's bad", null)
                        return@subscribe
                    }
                    if (throwable is Exception) {
                        if (noteSharingApi!!.isPermissionError(throwable)) {
                            // The access message is shown only for a permission error when the
                            // repository does not report the note, with an absent answer treated
                            // as false.
                            if (!CoSpaceNoteRepository().hasNote(mAttachGuid).or(false)) {
                                currentView.showError(R.string.no_longer_have_access_to_note)
                            }
                        }
                    }
                    // Any error that reaches here closes the screen, whether or not a message was
                    // shown.
                    currentView.finishActivity()
                }
    }

    /**
     * If no link is known yet, this completes when createPublicLink does. Otherwise the work is
     * built lazily by PathSampler at subscription time and runs on io.
     */
    fun unlinkPublicLink(): Completable {
        return if (publicLink == null) {
            createPublicLink().toCompletable()
        } else if (publicLink != null) {
            Completable
                    .defer(defer@ PathSampler(this@NoteSharePresenter))
                    .subscribeOn(Schedulers.io())
        } else {
            Completable.complete()
        }

    }

    companion object {

        /**
         * Collects user ids from previousItems, skipping the header and the current user. Other
         * items count only when they wrap a recipient, so anonymous groups are skipped. It sends
         * the ids with the auth token, type code, note guid and current user id, then sets
         * previousItems to null. previousItems must be non-null when it is called.
         */
        internal fun sendNotification(noteSharePresenter: NoteSharePresenter, title: String?, guid: String, typeNoteShareChange: Int) {
            val p = noteSharePresenter
            var item: NoteListHelper.NotebookRecipient
            val recipients = p!!.previousItems!!
            val i = InviteRequest()
            for (r in recipients) {
                if (r is ParentNotebookItem || p.isCurrentUser(r)) {
                    continue
                }
                if (r is NotebookRecipientItem) {
                    i.addId(r.recipient.userId.toString())
                } else if (r is NewSharingPresenter.RecipientItem) {
                    item = r.item as? NoteListHelper.NotebookRecipient ?: continue
                    i.addId(item.userId.toString())
                }
            }
            val s = p.account!!.sessionInfo!!.authToken
            // Creates the shared client on first use, before the send below.
            if (SharingRpcClient.getInstance() == null) {
                synchronized(SharingRpcClient::class.java) {
                    SharingRpcClient.setInstance(SharingRpcClient())
                }
            }
            val api = SharingRpcClient.getInstance()
            api!!.sendNotification(i
                    , s, typeNoteShareChange, p.mAttachGuid, AppLocator.accountManager().currentAccount.sessionInfo.userId.toString())
            p.previousItems = null
        }

        /**
         * Intent carrying the note guid under "note_guid"; views send it after both successful and
         * failed privilege changes.
         */
        internal fun broadcastShareChanged(p: NoteSharePresenter): ShareChangeIntent {
            val i = ShareChangeIntent()
            i.action = "com.obnevio.voicenote.action.ACTION_SINGLE_NOTE_SHARE_CHANGED"
            i.extras.put("note_guid", p.mAttachGuid)
            return i
        }
    }
}
