/*
 * Checks a count against the current plan's limit, sends space invitations and loads a note title
 * for the sharing screen. isOverSharingLimit creates the shared PayWallConfig on first use and
 * compares the count with the limit chosen by eventName. inviteUsers turns invitees into
 * InviteUserInfoBean objects and hands them to the shared SpaceMemberManager. The manager's
 * callbacks are passed on to the fragment. loadNoteTitle runs the repository query on the io
 * scheduler and delivers the title on the Android main thread.
 */
package com.evernote.ui.cooperation.sharing

import com.evernote.client.AbstractAccount
import com.evernote.sharing.profile.ProfileStartSharingFragment
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment
import com.obnevio.retrofit.bean.velvitra.InviteUserInfoBean

import app.velvitra.share.PayWallConfig
import app.db.repo.VelviTraNoteRepository as CoSpaceNoteHelper
import app.velvitra.update.SpaceMemberManager
import e.s.q.listener.RequestListener
import e.s.q.listener.ResultListener
import e.s.q.error.ErrorHandler.ApiException

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

/**
 * inviteUsers casts this to CooperationSpaceStartSharingFragment, so it must be that type whenever
 * inviteUsers is called, or the callbacks throw ClassCastException.
 */
class VelviTraInviteHelper(private var fragment: SharingView) {

    companion object {
        @JvmStatic
        fun isOverSharingLimit(user: AbstractAccount, count: Int, eventName: String): Boolean {
            // Any eventName other than the two keys below keeps this default of 3.
            var limitCount = 3
            if (eventName == "sharableCountLimit") {
                // lazily create the shared pay wall config
                if (PayWallConfig.instance == null) {
                    synchronized(PayWallConfig::class.java) {
                        if (PayWallConfig.instance == null) {
                            PayWallConfig.instance = PayWallConfig()
                        }
                    }
                }
                // The limit is read from the plan's paywall on every call and is not cached here.
                limitCount = PayWallConfig.instance!!.getPayWallForPlan().sharableCountLimit
            } else if (eventName == "memberCountLimit") {
                // Same double-checked creation as above, so either key works no matter which one
                // is used first.
                if (PayWallConfig.instance == null) {
                    synchronized(PayWallConfig::class.java) {
                        if (PayWallConfig.instance == null) {
                            PayWallConfig.instance = PayWallConfig()
                        }
                    }
                }
                limitCount = PayWallConfig.instance!!.getPayWallForPlan().memberCountLimit
            }
            // The check is strict: with a limit of 3, a count of 3 returns false and a count of 4
            // returns true.
            return count > limitCount
        }
    }

    /**
     * One bean is built per invitee, in list order. An empty list still sends a request, with no
     * beans in it.
     */
    fun inviteUsers(spaceId: String?, userList: List<ProfileStartSharingFragment.InviteeItem>) {
        val inviteUserInfoBeans = ArrayList<InviteUserInfoBean>()
        for (i in userList.indices) {
            val bean = InviteUserInfoBean()
            bean.requestUserId = userList[i].contact.userId
            // The contact's identifier is copied into both email and phone, and its kind is not
            // checked here.
            bean.email = userList[i].contact.identifier
            bean.phone = userList[i].contact.identifier
            bean.role = userList[i].role
            inviteUserInfoBeans.add(bean)
        }
        // Creates the shared manager when none exists yet, so the getInstance()!! call below has
        // an instance.
        if (SpaceMemberManager.getInstance() == null) {
            synchronized(SpaceMemberManager::class.java) {
                SpaceMemberManager.setInstance(SpaceMemberManager())
            }
        }
        // spaceId!! throws NullPointerException on null before any request is made. onStart
        // reports success with code 0, and onError passes the API exception's code to the
        // fragment.
        SpaceMemberManager.getInstance()!!.inviteUsers(spaceId!!, inviteUserInfoBeans, object : RequestListener {
            override fun onStart() {
                (fragment as CooperationSpaceStartSharingFragment).onInviteResult(true, 0)
            }

            override fun onError(exception: ApiException) {
                (fragment as CooperationSpaceStartSharingFragment).onInviteResult(false, exception.code)
            }
        })
    }

    /**
     * onErrorReturnItem turns a failed query into "", so the listener gets onSuccess("") and never
     * an error callback from this method.
     */
    fun loadNoteTitle(noteId: String?, listener: ResultListener) {
        val itemNodeSingle: Observable<String> =
                CoSpaceNoteHelper().getNoteTitle(noteId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturnItem("")
        itemNodeSingle.subscribe(Consumer { item: String ->
            listener.onSuccess(item)
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }
}
