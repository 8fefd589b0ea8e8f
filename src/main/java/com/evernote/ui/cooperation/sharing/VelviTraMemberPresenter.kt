/*
 * Presenter for the cooperation-space member screen. It loads member lists, note and space states,
 * a count, and updates a member's role. Each local query runs on the io scheduler, is delivered on
 * the main thread and has a fallback value, so most failures reach listeners as a normal result.
 * loadSpaceMembers asks the shared VelviTraRepository for the space detail. Whether that request
 * starts or fails, it then reads the members from the local store and passes them to the view.
 * Static helpers in the companion load a count and convert between role and privilege numbers.
 */
package com.evernote.ui.cooperation.sharing

import android.util.Log

import com.evernote.Evernote
import com.evernote.util.AppLocator as Global
import com.evernote.util.SyncUtil

import app.velvitra.model.VelviTraMember
import app.db.repo.VelviTraDao as CoSpaceHelper
import app.db.repo.SpaceMemberRepository as CoSpaceMemberHelper
import app.db.repo.VelviTraNoteRepository as CoSpaceNoteHelper
import app.velvitra.update.VelviTraRepository
import app.velvitra.update.SpaceMemberManager
import e.s.q.listener.RequestListener
import e.s.q.listener.ResultListener
import e.s.q.error.ErrorHandler.ApiException

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

import java.util.Collections

/**
 * Receives each loaded member list through onMemberListLoaded.
 */
class VelviTraMemberPresenter(var view: MemberView) {

    /**
     * Copies into a new ArrayList, so the view never holds the source list. Null or empty input
     * gives an empty list.
     */
    fun toMemberList(memberList: List<VelviTraMember>?): List<VelviTraMember> {
        val result: ArrayList<VelviTraMember> = ArrayList()
        if (memberList != null) {
            if (memberList.isNotEmpty()) for (member in memberList) {
                result.add(member)
            }
        }
        return result
    }

    /**
     * A failed query arrives as onSuccess(-1), not onError, because onErrorReturnItem replaces the
     * error with -1 before the subscriber sees it.
     */
    fun loadNoteStatus(noteId: String?, listener: ResultListener) {
        val single: Observable<Int> =
                CoSpaceNoteHelper().getNoteActiveState(noteId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturnItem(-1)
        single.subscribe(Consumer { noteCount: Int ->
            listener.onSuccess(noteCount)
        }, Consumer { throwable: Throwable? ->
            listener.onError(null)
        }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * A failed lookup is delivered as onSuccess(false), the same as a space that does not exist.
     */
    fun checkSpaceExists(spaceId: String?, listener: ResultListener) {
        val single: Observable<Boolean> =
                CoSpaceHelper().spaceExists(spaceId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturnItem(false)
        single.subscribe(Consumer { exist: Boolean ->
            listener.onSuccess(exist)
        }, Consumer { throwable: Throwable? ->
            listener.onError(null)
        }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * A failed query is delivered to the listener as an empty title.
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

    fun loadSpaceMembers(spaceId: String?) {
        // The lock re-checks for null, so concurrent callers keep one instance.
        if (VelviTraRepository.instance == null) {
            synchronized(VelviTraRepository::class.java) {
                if (VelviTraRepository.instance == null) VelviTraRepository.instance = VelviTraRepository()
            }
        }
        // spaceId!! throws NullPointerException on null before the detail request is sent.
        VelviTraRepository.instance!!
            .requestSpaceDetail(spaceId!!, object : RequestListener {
                override fun onStart() {
                    // The members are read from the local store. A failed read becomes an empty
                    // list, so the view gets an empty member list rather than an error.
                    CoSpaceMemberHelper()
                            .listMembersBySpaceId(spaceId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorReturnItem(Collections.emptyList())
                            .subscribe(Consumer<List<VelviTraMember>> { result: List<VelviTraMember> ->
                                view.onMemberListLoaded(toMemberList(result))
                                // Logs the size of the raw result before copying.
                                Log.d("VelviTraMemberPresenter", "getSpaceMemberList return:" + result.size)
                            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
                }

                override fun onError(e: ApiException) {
                    // An account sync starts only for error code 11005. Any exception from the
                    // sync is swallowed, so the member reload below still runs.
                    if (e.code == 11005) {
                        try {
                            SyncUtil.syncAccount(Evernote.getAppContext(), Global.accountManager().account)
                        } catch (ignore: Exception) {
                        }
                    }
                    // the member list is reloaded even when the detail request failed
                    CoSpaceMemberHelper()
                            .listMembersBySpaceId(spaceId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorReturnItem(Collections.emptyList())
                            .subscribe(Consumer<List<VelviTraMember>> { result: List<VelviTraMember> ->
                                view.onMemberListLoaded(toMemberList(result))
                                Log.d("VelviTraMemberPresenter", "getSpaceMemberList return:" + result.size)
                            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
                }
            })
    }

    /**
     * A failed query is delivered as onSuccess(-1).
     */
    fun loadSpaceStatus(spaceId: String?, listener: ResultListener) {
        val single: Observable<Int> =
                CoSpaceHelper()
                        .getActiveState(spaceId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturnItem(-1)
        single.subscribe(Consumer<Int> { count: Int ->
            listener.onSuccess(count)
        }, Consumer { throwable: Throwable? ->
            listener.onError(null)
        }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * The role is sent to queryUserStatus as its decimal string, and the caller's listener gets
     * the callbacks directly.
     */
    fun updateMemberRole(spaceId: String?, role: Int, listener: RequestListener) {
        if (SpaceMemberManager.getInstance() == null) {
            synchronized(SpaceMemberManager::class.java) {
                SpaceMemberManager.setInstance(SpaceMemberManager())
            }
        }
        SpaceMemberManager.getInstance()!!.queryUserStatus(spaceId!!, role.toString(), listener)
    }

    companion object {
        @JvmStatic
        fun loadVelviTraCount(listener: ResultListener) {
            val single: Observable<Int> =
                    CoSpaceHelper()
                            .getVelviTraCount()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorReturnItem(0)
            single.subscribe(Consumer<Int> { count: Int ->
                listener.onSuccess(count)
            }, Consumer { throwable: Throwable? ->
                listener.onError(null)
            }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        }

        @JvmStatic
        fun mapRoleToPrivilege(role: Int?): Int {
            when (role!!) {
                0 -> return 3
                1 -> return 5
            }
            return 8
        }

        @JvmStatic
        fun mapPrivilegeToRole(privilege: Int?): Int {
            when (privilege!!) {
                1, 2, 3 -> return 0
                4, 5 -> return 1
            }
            return 2
        }
    }
}
