/*
 * Presents the people and the business-library entry that a notebook is shared with. It applies
 * single privilege changes, unshares and a bulk unshare through ShareUtils and the
 * NotebookSharingModel. loadRecipients rebuilds recipientItems on an io thread under loadLock, and
 * the main thread then hands the list to the NewSharingView. Attaching also triggers a reload
 * whenever a sync event names this notebook or its linked notebook. Write paths run the remote
 * call on io, update the shared recipientItems through processPrivilegeChangeResult, and redisplay
 * the list on the main thread. Rows are either ShareRecipientItem wrapping a ShareUtils.ShareItem
 * or a BusinessPublishItem, which counting and bulk unsharing skip.
 */
package com.evernote.sharing

import com.evernote.Evernote
import com.evernote.android.component.ComponentResolver
import com.evernote.android.plurals.PluralsProvider
import com.evernote.arch.core.ui.presenter.PresenterState
import com.evernote.arch.rx.RxLifecycle
import com.evernote.client.Account
import com.evernote.client.AccountInfo
import com.evernote.client.SyncEvents
import com.evernote.client.SyncService
import com.evernote.thrift.notestore.InvitationShareRelationship
import com.evernote.sharing2.ChatEventListener
import com.evernote.sharing2.MemberShareRelationship
import com.evernote.sharing2.PrivilegeLevel
import com.evernote.sharing2.ShareRestrictions
import com.evernote.account.Notebook
import com.evernote.edam.type.SharePrivilege
import com.evernote.ui.helper.NetworkHelper
import com.evernote.ui.helper.ShareUtils
import com.evernote.ui.notebook.NotebookSharingModel
import com.evernote.util.CollectionUtil
import com.evernote.util.StringUtil
import com.obnevio.voicenote.R
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

open class SharedNotebookPresenter(state: PresenterState,
                                   protected var shareUtils: ShareUtils,
                                   protected var networkHelper: NetworkHelper,
                                   protected val sharingModel: NotebookSharingModel,
                                   mUserId: String,
                                   mAuthToken: String,
                                   showInviteMessage: Boolean, hasPub: Boolean,
                                   mAccount: Account) :
        NewSharingPresenter(state, mUserId, mAuthToken, mAccount, showInviteMessage, hasPub) {
    /**
     * Rows shown by the view. The field is null until a load runs; each load replaces it, and
     * unshare and privilege-change results edit it in place. Most methods dereference it with !!,
     * so they need a load to have run first.
     */
    protected var recipientItems: MutableList<NewSharingPresenter.RecipientItem>? = null

    /**
     * Filled only during a load of a linked notebook, otherwise null. isModifiable and the
     * add-recipient toggle treat null as unrestricted, while addBusinessPublishItem treats null as
     * not allowed to publish.
     */
    protected var notebookRestrictions: Notebook? = null
    /**
     * Subscription of the current load. A new load or a detach disposes it, so a superseded result
     * is not delivered.
     */
    protected var loadDisposable: Disposable? = null
    /**
     * Serializes load bodies, so two loads never rebuild recipientItems at the same time.
     */
    private val loadLock = Any()


    override fun getLinkedNotebookGuid(): String? {
        return this.mAttachLNBGuid
    }

    override fun getNotebookGuid(): String? {
        return this.mAttachGuid
    }

    /**
     * Link sharing is not offered by this presenter, so no link is returned and hasLinkSharing
     * reports false.
     */
    override fun getShareLink(): String? {
        return null
    }

    override fun isPublishable(): Boolean = false

    /**
     * Removes every share the user may remove and unpublishes the notebook if it is published,
     * then shows a message built from a count. The business row and the current user's own
     * membership are skipped. Nothing is sent when offline (an error is shown instead) or when
     * canStopSharing is false.
     */
    override fun unshareAll() {
        val view = getView() as NewSharingView?

        if (networkHelper.isNetworkUnreachable()) {

            view?.showError(R.string.notebook_sharing_error_network)
            logger.error("unshareAll(): Network unreachable.", null)
            return
        }

        if (canStopSharing()) {
            view?.showProgress()

            // Holds one deferred call per recipient. Maybe.concat below subscribes to them in
            // order, so each removal finishes before the next one starts.
            val tasks = ArrayList<Maybe<Boolean>>()

            for (recipientItem in recipientItems!!) {
                if (recipientItem is BusinessPublishItem) continue

                if (isCurrentUser(account.getInfo(), recipientItem)) continue

                val si = recipientItem.getItem() as ShareUtils.ShareItem
                // Null is the same new privilege that onPrivilegeChange uses for UNSHARE. With
                // null, processPrivilegeChangeResult also drops the row from recipientItems.
                val pl = shareUtils.buildManageSharesParams(si, null)
                tasks.add(shareUtils.manageNotebookShares(sharingModel, pl).map { processPrivilegeChangeResult(this, it as ChatEventListener, recipientItem, null) })
            }
            if (sharingModel.isPublished()) {
                // Unpublishing is queued last, after the share removals, and it requests a manual
                // sync after clearing the published flag.
                tasks.add(Maybe.fromCallable(object : Callable<Boolean> {
                    override fun call(): Boolean {
                        sharingModel.setPublished(false)

                        SyncService.requestSync(SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "auto sync after unpublishing via unshare all" + javaClass.name)
                        var i = 0
                        // Swaps the business row for an unpublished copy at the same index, so the
                        // row keeps its position. Only the first BusinessPublishItem is replaced.
                        while (i < recipientItems!!.size) {
                            if (recipientItems!![i] is BusinessPublishItem) {
                                // replace the published item with an unpublished one and stop
                                val bundle = account
                                // When there is no account, the business name is empty instead of
                                // the call failing.
                                val bizName = if (bundle != null) bundle.getInfo().getBusinessName() else ""
                                val replacement = BusinessPublishItem(bizName, false, null, null, false)
                                recipientItems!!.removeAt(i)
                                recipientItems!!.add(i, replacement)
                                break
                            }
                            i++
                        }

                        return true
                    }
                }))
            }

            // The count and message are fixed before any task runs, so they reflect the state when
            // unshare was requested. For example, if the filtered list holds the business row plus
            // two share rows while the notebook is published, numCollaborators is 2 and the
            // success-and-unpublish string is used.
            val numCollaborators = countRecipients(filterRecipients(recipientItems))
            val resId: Int
            if (sharingModel.isPublished() && numCollaborators > 0) {
                resId = R.string.stop_sharing_with_everyone_notebook_success_and_unpublish

            } else if (sharingModel.isPublished()) {
                resId = R.string.stop_sharing_with_everyone_notebook_unpublish

            } else {
                resId = R.string.stop_sharing_with_everyone_notebook_success
            }

            // An error ends the chain, so later removals are skipped. The view then shows
            // recipientItems as left by the removals that did succeed.
            Maybe.concat(tasks)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        logger.info("unshareAll(): onSuccess() $it", null)
                    }, {
                        logger.error("unshareAll(): error", it)
                        if (view != null) {
                            view.hideProgress()
                            view.setRecipients(recipientItems)
                        }
                    }, {
                        logger.info("unshareAll(): onComplete()", null)
                        if (view != null) {
                            view.hideProgress()
                            view.setRecipients(recipientItems)
                            // The plurals formatter puts numCollaborators into the N placeholder
                            // of the chosen string.
                            view.showInfoText(ComponentResolver.get(Evernote.getAppContext(), PluralsProvider::class.java).formatter.format(resId, "N", numCollaborators.toString()))
                        }
                    })
        }
    }

    override fun handleInput(uid: String?) {
        return
    }

    /**
     * True only for a membership row whose recipientUserId equals the signed-in user's id.
     * Invitations and the business row never match.
     */
    private fun isCurrentUser(accountInfo: AccountInfo, recipient: NewSharingPresenter.RecipientItem): Boolean {
        if (recipient.getItem() !is ShareUtils.ShareItem) {
            return false
        }

        val shareItem = recipient.getItem() as ShareUtils.ShareItem
        val item = shareItem.shareRelationship

        if (item !is MemberShareRelationship) {
            return false
        }

        val recipientId = item.recipientUserId

        if (accountInfo.getUserId() == recipientId) {
            return true
        }

        return false
    }

    /**
     * Every row of a non-linked notebook can be modified. For a linked notebook, the user's own
     * row is locked, and so is every row when isNoCreateSharedNotebooks is set. An exception is
     * logged and treated as not modifiable.
     */
    override fun isModifiable(recipient: NewSharingPresenter.RecipientItem): Boolean {
        try {
            if (!isLinked) return true

            //can't modify current user
            if (isCurrentUser(account.getInfo(), recipient)) return false

            if (this.notebookRestrictions != null && this.notebookRestrictions!!.isNoCreateSharedNotebooks) {
                return false
            }
            return true
        } catch (e: Exception) {
            logger.error("isModifiable(): error", e)
        }

        return false
    }

    /**
     * Only memberships carry restrictions; invitations get null restrictions, and the flag
     * computed from !isMembership is true for them. The business row fails the ShareItem cast and
     * falls back to PrivilegeOptions.none().
     */
    override fun getPrivilegeOptions(recipient: NewSharingPresenter.RecipientItem): NewSharingPresenter.PrivilegeOptions {
        var resultPjs: ShareRestrictions? = null
        try {
            val sharedItem = recipient.getItem() as ShareUtils.ShareItem
            if (sharedItem.isMembership)
                resultPjs = (sharedItem.shareRelationship as MemberShareRelationship).restrictions
            return NewSharingPresenter.PrivilegeOptions(resultPjs, !sharedItem.isMembership, sharingModel.isLinkedNotebook(), sharingModel.isBusinessNotebook())
        } catch (e: Exception) {
            logger.error("isModifiable(): error", e)
            return NewSharingPresenter.PrivilegeOptions.none()
        }

    }

    override fun getRecipients(): List<NewSharingPresenter.RecipientItem>? {
        return recipientItems
    }

    /**
     * Releases the sharing model on a new thread so detaching does not wait for it, then cancels
     * any load still in flight.
     */
    override fun onDetach() {
        super.onDetach()
        Thread({ sharingModel.release() }).start()
        if (loadDisposable != null)
            loadDisposable!!.dispose()
    }

    /**
     * Merges the GUIDs from notebook and linked-notebook update events and reloads only when one
     * of them equals either attached GUID.
     */
    override fun onAttach() {
        super.onAttach()
        Observable.merge(SyncService.observeEvents(SyncEvents.NotebookUpdated::class.java).map { it.getGuid() },
                SyncService.observeEvents(SyncEvents.LinkedNotebookUpdated::class.java).map { it.getGuid() })
                .filter { guid ->
                    StringUtil.safeEquals(guid, mAttachGuid) || StringUtil.safeEquals(guid, mAttachLNBGuid)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLifecycle.bindToLifecycle(this))
                .subscribe {
                    loadRecipients()
                }
    }

    /**
     * Maps the chosen UI level to a service PrivilegeLevel: UNSHARE becomes null, and any level
     * not listed falls to read access. The change is sent unless the device is offline or the
     * level is unchanged.
     */
    override fun onPrivilegeChange(groupItem: NewSharingPresenter.RecipientItem, privilegeLevelItem: NewSharingPresenter.PrivilegeLevel) {
        val view = getView() as NewSharingView?
        val p: PrivilegeLevel?
        when (privilegeLevelItem) {
            NewSharingPresenter.PrivilegeLevel.FULL_ACCESS -> p = PrivilegeLevel.FULL_ACCESS
            NewSharingPresenter.PrivilegeLevel.UNSHARE -> p = null
            NewSharingPresenter.PrivilegeLevel.MODIFY_NOTE -> p = PrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY
            else -> p = PrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY
        }
        val recipient = groupItem.getItem() as ShareUtils.ShareItem
        // When offline, the list is sent to the view again so it shows the stored levels, and the
        // method returns without making a call.
        if (networkHelper.isNetworkUnreachable()) {
            if (view != null) {
                if (privilegeLevelItem != NewSharingPresenter.PrivilegeLevel.UNSHARE) {
                    // report the network error only when the privilege would actually change
                    var diff = false
                    if (p != null) {
                        val pCurrent: PrivilegeLevel?
                        val sharedItem = recipient.shareRelationship
                        pCurrent = when (sharedItem) {
                            is InvitationShareRelationship -> sharedItem.privilege
                            is MemberShareRelationship -> sharedItem.bestPrivilege
                            else -> null
                        }

                        // For example, picking MODIFY_NOTE on an invitation already at
                        // MODIFY_NOTEBOOK_PLUS_ACTIVITY makes p equal pCurrent, so no error is
                        // shown.
                        diff = p != pCurrent
                    }
                    if (diff)
                        view.showError(R.string.notebook_sharing_error_network)
                } else {
                    view.showError(R.string.notebook_sharing_error_network)
                }
                view.setRecipients(recipientItems)
            }
            logger.error("onPrivilegeChange(): Network unreachable.", null)
            return
        }

        // Assumes every row reaching here is ShareRecipientItem; a BusinessPublishItem would fail this
        // cast.
        val oldPlo = (groupItem as ShareRecipientItem).shareItem
        // Converts the stored privilege back to the UI enum and stops when it matches the choice,
        // so picking the current level sends nothing. A null stored privilege maps to UNSHARE.
        if (privilegeLevelItem == toPrivilegeLevel(
                        if (oldPlo.isMembership)
                            (oldPlo.shareRelationship as MemberShareRelationship).bestPrivilege
                        else
                            (oldPlo.shareRelationship as InvitationShareRelationship).privilege)) {
            logger.info("onPrivilegeChange(): do nothing since the values are the same", null)
            return
        }

        if (view != null)
            view.showProgress()

        val pl = shareUtils.buildManageSharesParams(recipient, p)
        // A request is made only when the built parameters report changes.
        if (ShareUtils.hasChanges(pl)) {
            // zip emits only after both the timer and the call have finished and keeps the call's
            // result, so the outcome appears no sooner than minimumDelayMs.
            val timer = Maybe.timer(minimumDelayMs, TimeUnit.MILLISECONDS, Schedulers.computation())
            val updateRpcCall = shareUtils.manageNotebookShares(sharingModel, pl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .timeout(NewSharingPresenter.REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .map {
                        processPrivilegeChangeResult(this, it as ChatEventListener, groupItem, p)
                    }

            Maybe.zip(timer, updateRpcCall, BiFunction<Long, Boolean, Boolean> { _, b -> b })
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorComplete {
                        logger.error("staticUpdateNotebookSharePrivilege(): Error", it)
                        val view = getView() as NewSharingView?
                        view?.showError(R.string.operation_failed)

                        if (view != null) {
                            view.setRecipients(recipientItems)
                            view.hideProgress()
                        }
                        true
                    }
                    .subscribeOn(Schedulers.io())
                    .subscribe {
                        logger.info("staticUpdateNotebookSharePrivilege(): success:$it", null)
                        val view = getView() as NewSharingView?
                        if (view != null) {
                            // Only an unshare removes a row, so only then is the list sent again.
                            // Other levels were written into the existing relationship in place.
                            if (privilegeLevelItem == NewSharingPresenter.PrivilegeLevel.UNSHARE) {
                                view.setRecipients(recipientItems)
                            }

                            view.showInfo(R.string.new_sharing_permission_changed)
                            view.hideProgress()
                        }
                    }
        }
    }

    override fun isRemovable(item: NewSharingPresenter.RecipientItem): Boolean {
        return true
    }

    /**
     * Counts every row except a BusinessPublishItem. For example, [business row, invitation,
     * membership] gives 2.
     */
    override fun countRecipients(list: List<NewSharingPresenter.RecipientItem>): Int {
        var sz = 0
        for (r in list) {
            if (r is BusinessPublishItem) {
                continue
            }

            sz++
        }
        return sz
    }

    override fun refresh() {
        loadRecipients()
    }

    override fun hasLinkSharing(): Boolean {
        return false
    }

    /**
     * Cancels any earlier load, then builds a fresh list on an io thread in this order: the
     * business row, then invitations, then memberships. The business row is added only for a
     * business notebook whose business id matches the signed-in business account.
     */
    override fun loadRecipients() {
        if (loadDisposable != null) {
            loadDisposable!!.dispose()
        }
        loadDisposable = Single
                .fromCallable<MutableList<NewSharingPresenter.RecipientItem>?> {
            synchronized(loadLock) {
            try {
                // The field is replaced before it is filled. If a later step throws, the rows
                // added so far are kept and still returned to the view.
                recipientItems = ArrayList()

                if (isLinked) {
                    // Fetched before the business row is added, because addBusinessPublishItem
                    // reads these restrictions for canPublishToBusiness.
                    notebookRestrictions = shareUtils.getLinkedNotebookRestrictions(mAttachLNBGuid)
                }

                val flj = sharingModel.getShareRelationships()

                if (sharingModel.isBusinessNotebook() && account != null && account.getInfo().isBusinessAccount()
                        && account.getInfo().getBusinessId() == sharingModel.getBusinessId()) {
                    addBusinessPublishItem(this, recipientItems!!)
                }
                addInvitations(this, flj.invitations)
                addMemberships(this, flj.memberships)
            } catch (e: Exception) {
                logger.error("failed to populate recipient items", e)
            }

            recipientItems
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val view = getView() as NewSharingView?
                    if (view != null) {
                        view.setRecipients(it)
                        val restrictions = notebookRestrictions
                        // Adding people is disabled only when restrictions were fetched and they
                        // forbid creating shared notebooks.
                        view.setAddRecipientEnabled(restrictions == null || !restrictions.isNoCreateSharedNotebooks)
                    }
                    // the load is finished until the next refresh
                    loadDisposable?.dispose()
                }, {
                    loadDisposable?.dispose()
                })
    }

    /**
     * Privilege and description come from the business notebook data only when the notebook is
     * published and that data exists; otherwise both are null. canPublishToBusiness is false
     * whenever no restrictions were loaded, as for a non-linked notebook.
     */
    private fun addBusinessPublishItem(ref: SharedNotebookPresenter, out: MutableList<NewSharingPresenter.RecipientItem>) {
        val n = ref.sharingModel.getNotebook()
        val spl = n.isPublished
        val biz = n.businessNotebook
        val bizName = if (ref.account != null) ref.account!!.getInfo().getBusinessName() else ""
        val canPublishToBusiness = ref.notebookRestrictions != null && !ref.notebookRestrictions!!.isNoPublishToBusinessLibrary

        out.add(
                if (spl && biz != null)
                    BusinessPublishItem(bizName, spl, biz.privilege, biz.notebookDescription, canPublishToBusiness)
                else
                    BusinessPublishItem(bizName, spl, null, null, canPublishToBusiness)
        )
    }


    /**
     * Wraps each invitation as a non-membership ShareItem with its display name and the info
     * looked up from the model, and appends it to ref.recipientItems. Null or empty input adds
     * nothing.
     */
    private fun addInvitations(ref: SharedNotebookPresenter, out: List<InvitationShareRelationship>?) {
        if (CollectionUtil.isNullOrEmpty(out)) {
            return
        }


        for (item in out!!) {
            val id = ref.sharingModel.getInvitationInfo(item)
            val to = ShareRecipientItem(ShareUtils.ShareItem(item.displayName, false, item, id))
            ref.recipientItems?.add(to)
        }
    }

    /**
     * Works like addInvitations but sets the membership flag to true, which later casts use to
     * treat the relationship as a MemberShareRelationship.
     */
    private fun addMemberships(ref: SharedNotebookPresenter, out: List<MemberShareRelationship>?) {
        if (CollectionUtil.isNullOrEmpty(out)) {
            return
        }


        for (item in out!!) {
            val id = ref.sharingModel.getMembershipInfo(item)
            val to = ShareRecipientItem(ShareUtils.ShareItem(item.displayName, true, item, id))
            ref.recipientItems?.add(to)
        }
    }

    /**
     * Row type 0 wrapping a ShareItem. equals is also true against a bare ShareItem equal to the
     * wrapped one; otherwise it falls back to identity.
     */
    open class ShareRecipientItem(var shareItem: ShareUtils.ShareItem) : NewSharingPresenter.RecipientItem {
        override fun getItemType(): Int {
            return 0
        }

        override fun getItem(): Any {
            return shareItem
        }

        override fun equals(other: Any?): Boolean {
            return if (other is ShareUtils.ShareItem) {
                other == shareItem
            } else super.equals(other)
        }


    }

    /**
     * True when some row can be removed: a published business row the user may manage, or a
     * modifiable share row whose privilege options are enabled. An empty or unloaded list returns
     * false.
     */
    override fun canStopSharing(): Boolean {
        if (CollectionUtil.isNullOrEmpty(recipientItems)) return false
        //stopSharing should be disabled if all sharing recipients are not modifiable
        if (sharingModel.isLinkedNotebook() && !sharingModel.isBusinessNotebook()) return false
        for (r in recipientItems!!) {
            if (r is BusinessPublishItem) {
                if (r.isPublished()) {
                    if (canManagePublishing(r)) {
                        return true
                    }
                    continue
                }

            }

            if (r !is BusinessPublishItem && isModifiable(r)) {
                if (getPrivilegeOptions(r).enabled) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Publishing can be managed with full or business-full privilege on the business notebook, or
     * when the loaded restrictions permit publishing to the business library.
     */
    open fun canManagePublishing(r: BusinessPublishItem): Boolean {
        return (r.getSharedPrivilegeLevel() == SharePrivilege.FULL_ACCESS || r.getSharedPrivilegeLevel() == SharePrivilege.BUSINESS_FULL_ACCESS
                || r.canPublishToBusiness())
    }

    companion object {
        @JvmStatic
        fun toPrivilegeLevel(p: PrivilegeLevel?): NewSharingPresenter.PrivilegeLevel {
            if (p == null) {
                return NewSharingPresenter.PrivilegeLevel.UNSHARE
            }

            return when (p) {
                PrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY -> NewSharingPresenter.PrivilegeLevel.READ_NOTE
                PrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY -> NewSharingPresenter.PrivilegeLevel.MODIFY_NOTE
                PrivilegeLevel.FULL_ACCESS -> NewSharingPresenter.PrivilegeLevel.FULL_ACCESS
                else -> NewSharingPresenter.PrivilegeLevel.READ_NOTE
            }

        }

        /**
         * Throws when the service result lists any errors, which fails the surrounding Maybe.
         * Otherwise it writes pNew into the row's relationship, as bestPrivilege for memberships
         * and as privilege for invitations. When pNew is null it also removes the row from
         * recipientItems. The row must wrap a ShareItem.
         */
        private fun processPrivilegeChangeResult(ref: SharedNotebookPresenter, result: ChatEventListener, si: NewSharingPresenter.RecipientItem,
                      pNew: PrivilegeLevel?): Boolean {
            if (!CollectionUtil.isNullOrEmpty(result.errors)) {
                ref.logger.error("processPrivilegeChangeResult(): Failed to update notebook share permission:", null)
                throw Exception("processPrivilegeChangeResult(): Failed to update notebook share permission:"
                        + result.errors)
            }
            val sharedPrivilege = (si.getItem() as ShareUtils.ShareItem)
            if (sharedPrivilege.isMembership) {
                (sharedPrivilege.shareRelationship as MemberShareRelationship).bestPrivilege = pNew
            } else {
                (sharedPrivilege.shareRelationship as InvitationShareRelationship).privilege = pNew
            }

            if (pNew == null) {
                ref.recipientItems?.remove(si)
            }

            ref.logger.error("processPrivilegeChangeResult(): done()", null)

            return true
        }
    }
}
