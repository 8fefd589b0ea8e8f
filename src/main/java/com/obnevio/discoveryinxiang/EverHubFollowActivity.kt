/*
 * Shows a paged list of follow relationships for either the signed-in user or another user,
 * picking one of four page types from the launching intent. Pages are fetched with GET requests
 * that carry a pageBreak cursor. Results flow through handleFollowList into the adapter, and
 * checkLoadMore then asks for the next page when the list end comes fully into view. The shared
 * flags isLoading and pageBreak order these steps: refreshList resets the cursor, and
 * loadFollowers refuses to start while a request is in flight. The companion object builds launch
 * intents and exposes private steps to code outside the class.
 */
package com.obnevio.discoveryinxiang

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.http.HttpManager
import com.evernote.Evernote
import com.evernote.share.ShareDialogFragment
import com.evernote.share.model.ShareInfo
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.AppLocator
import com.obnevio.discoveryinxiang.follow.EverHubFollowManager
import com.obnevio.discoveryinxiang.model.EverHubFollowListResponse
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo
import com.obnevio.discoveryinxiang.pagemanager.EverHubShareTracker
import com.obnevio.discoveryinxiang.pagemanager.ShareBitmapHelper
import com.obnevio.discoveryinxiang.ui.adapter.EverHubFollowAdapter
import com.obnevio.discoveryinxiang.view.CustomLayoutManager
import com.obnevio.voicenote.R

class EverHubFollowActivity : EvernoteActivity(), ShareDialogFragment.ShareBitmapProvider {

    /**
     * Plain user id from the intent; it is passed to analytics only and is never sent to the
     * follower endpoint.
     */
    private var userId: String? = null
    /**
     * One of the PAGE_TYPE_* constants (1 to 4). It picks the title, the empty-state text, the
     * request parameters and the tracking labels, and defaults to 1 when the extra is missing.
     */
    private var pageType: Int = 1
    private var adapter: EverHubFollowAdapter? = null
    private var emptyView: View? = null
    /**
     * Sent as encryptedUserId only for page types 2 and 4. It is also the target of the follow
     * button in the empty state, which does nothing when it is null.
     */
    private var encryptedUserId: String? = null
    /**
     * Paging cursor from the last response. Null means the next request fetches the first page,
     * and a null or empty value after a response means no further page is requested.
     */
    private var pageBreak: String? = null
    /**
     * Current follow state, passed to the follow call to choose between follow and unfollow; it
     * changes only through setFollowing.
     */
    private var isFollowing = false
    /**
     * Set while a request is running and cleared by both callback paths, so pull-to-refresh and
     * scrolling cannot start overlapping requests.
     */
    private var isLoading = false
    private var shareInfo: ShareInfo? = null
    private var shareUserInfo: EverHubShareUserInfo? = null
    private var layoutManager: LinearLayoutManager? = null

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A new configuration can change how many rows fit on screen, so the end-of-list check
        // runs again.
        checkLoadMore()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_follow)

        // Each optional extra is read only when present, so fields keep their null defaults for
        // launches that omit them.
        intent?.let {
            pageType = it.getIntExtra("page_type", 1)

            if (it.hasExtra("encrypt_user_id")) {
                encryptedUserId = it.getStringExtra("encrypt_user_id")
            }
            if (it.hasExtra("share_info")) {
                shareInfo = it.getSerializableExtra("share_info") as? ShareInfo
            }

            if (it.hasExtra("user_id")) {
                userId = it.getStringExtra("user_id")
            }
            if (it.hasExtra("share_user_model")) {
                shareUserInfo =
                        it.getSerializableExtra("share_user_model") as? EverHubShareUserInfo
            }
        }
        val title: String = when (pageType) {
            PAGE_TYPE_ME_FOLLOW -> getString(R.string.follow_me)
            PAGE_TYPE_ME_FOLLOW_OTHER -> getString(R.string.follow_other)
            PAGE_TYPE_OTHER_FOLLOW -> getString(R.string.others_follow)
            PAGE_TYPE_OTHER_FOLLOW_OTHER -> getString(R.string.mine_follow)
            else -> getString(R.string.empty)
        }
        findViewById<TextView>(R.id.tv_title)!!.text = title
        findViewById<ImageView>(R.id.iv_back)!!.setOnClickListener {
            finish()
        }
        findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container)!!.apply {
            setColorSchemeResources(R.color.pull_to_refresh)
            setOnRefreshListener {
                refreshList()
            }
        }
        findViewById<TextView>(R.id.refresh)!!.setOnClickListener {
            loadFollowers()
        }
        // The first page loads right away. The list and its adapter are only created once a
        // non-empty response arrives.
        loadFollowers()
        // Types 3 and 4 count as "pv_watchlist" and the rest as "pv_fanlist". Types 2 and 4 are
        // tagged "other" and types 1 and 3 "self"; these two groupings differ.
        EverHubShareTracker.trackShitangSocial(
                if (pageType == PAGE_TYPE_OTHER_FOLLOW || pageType == PAGE_TYPE_OTHER_FOLLOW_OTHER) "pv_watchlist" else "pv_fanlist",
                if (pageType == PAGE_TYPE_OTHER_FOLLOW || pageType == PAGE_TYPE_ME_FOLLOW_OTHER) "other" else "self", userId
        )
    }

    /**
     * The spinner is only turned on while the list has no rows, so loading later pages does not
     * cover visible content. Turning it off is guarded so it only runs when the spinner is
     * showing.
     */
    private fun setRefreshing(refreshing: Boolean) {
        if (refreshing) {
            if (adapter?.getData() == null || adapter?.getData()?.isEmpty() == true) {
                findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container)!!.isRefreshing =
                        true
            }
        } else {
            if (findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container)!!.isRefreshing) {
                findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container)!!.isRefreshing =
                        false
            }
        }
    }

    /**
     * Skipped while a load is running. Otherwise the cursor is cleared so the first page is
     * requested again, and rows are cleared in place so the adapter shows an empty list until the
     * reply arrives.
     */
    private fun refreshList() {
        if (isLoading) {
            return
        }
        pageBreak = null
        adapter?.getData()?.let {
            it.clear()
            adapter?.notifyDataSetChanged()
        }
        loadFollowers()
    }

    private fun loadFollowers() {
        // With no network the error layout replaces the list and no request is made; the refresh
        // button on that layout calls back here.
        if (DeviceHelper.isNetworkUnavailable(Evernote.getAppContext())) {
            showErrorLayout(true)
        } else {
            showErrorLayout(false)
            // Runs before the isLoading guard, so a repeated call still updates the error layout
            // and the spinner even though no second request starts.
            setRefreshing(true)

            if (isLoading) {
                return
            }
            isLoading = true
            with(HttpManager.getInstance().newGetRequest()) {
                setUrl(
                        "${AppLocator.accountManager().account.info()
                                .serviceUrl}/third/discovery/client/restful/public/blog-user/follower"
                )
                addHeader("auth", AppLocator.accountManager().account.authToken)
                // Pages hold 20 rows. isReversed is "1" for types 3 and 4 and "0" for types 1 and
                // 2.
                addParam("pagination.pageSize", "20")
                if (pageType == PAGE_TYPE_OTHER_FOLLOW_OTHER || pageType == PAGE_TYPE_OTHER_FOLLOW) {
                    addParam("isReversed", "1")
                } else {
                    addParam("isReversed", "0")
                }

                // The cursor is only sent after a response returned a non-empty one; the first
                // request omits it.
                pageBreak?.let {
                    addParam("pagination.pageBreak", it)
                }

                // Matches needsUserId: types 2 and 4 name the user whose list is shown, while
                // types 1 and 3 rely on the auth header alone.
                if (pageType == PAGE_TYPE_OTHER_FOLLOW || pageType == PAGE_TYPE_ME_FOLLOW_OTHER) {
                    addParam("encryptedUserId", encryptedUserId)
                }

                // Both outcomes clear isLoading before touching the UI, so a failed page can be
                // retried by refresh or scrolling.
                execute(object : EverHubFollowListCallback(this@EverHubFollowActivity) {

                    override fun onFailure(code: Int, msg: String?) {
                        this@EverHubFollowActivity.isLoading = false
                        this@EverHubFollowActivity.showError()
                    }

                    override fun onSuccess(model: EverHubFollowListResponse) {
                        this@EverHubFollowActivity.isLoading = false
                        this@EverHubFollowActivity.handleFollowList(model)
                    }
                })
            }
        }
    }

    /**
     * Returns the bitmap that startSharePage stored on the launching intent through
     * ShareBitmapHelper, or null when there is no intent.
     */
    override fun getShareBitmap(): Bitmap? {
        return intent?.let {
            with(ShareBitmapHelper) { it.getBitmap() }
        }
    }

    // Loads the next page once the end of the list is fully visible.
    private fun checkLoadMore() {
        // Only runs while the last response left a cursor. The check is posted 50 ms later so the
        // layout can settle before positions are read.
        if (pageBreak?.isNotEmpty() == true) {
            findViewById<RecyclerView>(R.id.rv_follow)!!.postDelayed({
                adapter?.let { adapter ->
                    adapter.getData()?.let {
                        if (it.size > 0) {
                            layoutManager?.let { lm ->
                                val lastVisibleIndex =
                                        lm.findLastCompletelyVisibleItemPosition()
                                // The load fires when the last completely visible position equals
                                // the row count, one past the last data row. For example, with 20
                                // rows it fires when position 20 is fully shown.
                                if (lastVisibleIndex == it.size) {
                                    loadFollowers()
                                }
                            }
                        }
                    }
                }
            }, 50)
        }
    }

    private fun showError() {
        setRefreshing(false)
        showErrorLayout(true)
    }

    /**
     * A non-empty page stores the new cursor and either builds the list on first use or adds the
     * rows to the adapter. It then checks at once whether the end is already visible, which
     * handles short pages that never scroll.
     */
    private fun handleFollowList(model: EverHubFollowListResponse) {
        setRefreshing(false)
        if (model.follower?.isNotEmpty() == true) {
            showEmptyState(false)
            // more is true only for a non-empty cursor. For example, a response with pageBreak ""
            // gives more = false, and checkLoadMore then stops paging.
            val more = model.pagination?.pageBreak?.isNotEmpty() == true
            pageBreak = model.pagination?.pageBreak
            // The first non-empty page creates the layout manager, adapter and scroll listener
            // together; later pages reuse them.
            if (adapter == null) {
                findViewById<RecyclerView>(R.id.rv_follow)!!.apply {
                    layoutManager = CustomLayoutManager(this@EverHubFollowActivity).also {
                        this@EverHubFollowActivity.layoutManager = it
                    }
                    this@EverHubFollowActivity.adapter = EverHubFollowAdapter().apply {
                        addUsers(model.follower, more)
                    }
                    // Each change in scroll state runs the end-of-list check, which is how later
                    // pages get requested.
                    addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)
                            checkLoadMore()
                        }
                    })
                    adapter = this@EverHubFollowActivity.adapter
                }
            } else if (adapter!!.getData().isEmpty()) {
                adapter?.appendFollowers(model.follower, more)
            } else {
                adapter?.addUsers(model.follower, more)
            }
            checkLoadMore()
        } else {
            // An empty page after earlier rows only ends paging. The empty state appears only when
            // nothing has been loaded, and pageBreak is left unchanged in both cases.
            if (adapter != null && adapter?.getData()?.isEmpty() != true) {
                adapter?.hasMore = false
            } else {
                showEmptyState(true)
            }
        }
    }

    /**
     * The stub is inflated once and its view is kept in emptyView, so later calls only toggle
     * visibility and the texts and click handlers are set just once. The list is always given the
     * opposite visibility.
     */
    private fun showEmptyState(empty: Boolean) {
        if (empty) {
            if (emptyView == null) {
                if (findViewById<ViewStub>(R.id.empty_state_view_stub)!! != null) {
                    findViewById<ViewStub>(R.id.empty_state_view_stub)!!.apply {
                        layoutResource = R.layout.empty_ever_hub_follow
                        emptyView = findViewById<ViewStub>(R.id.empty_state_view_stub)!!.inflate()
                    }
                    findViewById<TextView>(R.id.tv_msg)?.text = getString(
                            when (pageType) {
                                PAGE_TYPE_ME_FOLLOW -> R.string.none_follow_me
                                PAGE_TYPE_OTHER_FOLLOW -> R.string.none_others_follow
                                PAGE_TYPE_ME_FOLLOW_OTHER -> R.string.none_follow_other
                                PAGE_TYPE_OTHER_FOLLOW_OTHER -> R.string.none_mine_follow
                                else -> R.string.empty
                            }
                    )
                    // The invite button appears for type 1 only when shareInfo was supplied, and
                    // then opens sharing; for type 2 it follows the user. For all other types it
                    // stays hidden.
                    val invite: String? = when (pageType) {
                        PAGE_TYPE_ME_FOLLOW -> {
                            if (this@EverHubFollowActivity.shareInfo != null) {
                                getString(R.string.share_self)
                            } else {
                                null
                            }
                        }
                        PAGE_TYPE_ME_FOLLOW_OTHER -> getString(R.string.follow_none)
                        else -> null
                    }
                    if (invite == null) {
                        findViewById<FrameLayout>(R.id.fr_invite)?.let {
                            setViewVisible(it, false)
                        }
                    } else {
                        findViewById<FrameLayout>(R.id.fr_invite)?.let {
                            setViewVisible(it, true)
                            val listener: View.OnClickListener? = when (pageType) {
                                PAGE_TYPE_ME_FOLLOW -> View.OnClickListener {
                                    onShareClick()
                                }
                                PAGE_TYPE_ME_FOLLOW_OTHER -> View.OnClickListener {
                                    onFollowButtonClick()
                                }
                                else -> null
                            }
                            it.setOnClickListener(listener)
                        }
                        findViewById<TextView>(R.id.tv_invite)?.text = invite
                    }
                }
            } else {
                setViewVisible(emptyView, true)
            }
        } else {
            emptyView?.let {
                setViewVisible(it, false)
            }
        }
        findViewById<RecyclerView>(R.id.rv_follow)!!.let { setViewVisible(it, !empty) }
    }

    /**
     * The error group and the refresh container are always shown in opposite states, so only one
     * of them is visible.
     */
    private fun showErrorLayout(visible: Boolean) {
        findViewById<Group>(R.id.error_layout)?.let { setViewVisible(it, visible) }
        findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container)?.let {
            setViewVisible(
                    it,
                    !visible
            )
        }
    }

    /**
     * Hidden views use GONE, so they take up no layout space. The visibility is only written when
     * it changes, and a null view is ignored.
     */
    private fun setViewVisible(view: View?, visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        if (view?.visibility != visibility) {
            view?.visibility = visibility
        }
    }

    /**
     * Does nothing without shareInfo. Otherwise it flags the share as coming from an empty
     * follower list before opening the dialog with the three listed option ids.
     */
    private fun onShareClick() {
        shareInfo?.let { info ->
            info.enableDisplayMiniAppOnWxMsg()
            info.setFromFollowListNoFans()
            EverHubShareTracker.trackNoFan("click_share_button")
            ShareDialogFragment.show(
                    this, info, shareUserInfo, intArrayOf(
                    R.id.share_to_homepage_layout,
                    R.id.dialog_share_report,
                    R.id.dialog_share_stop
            ), R.string.homepage_share_to, true, ""
            )
        }
    }

    /**
     * A visible progress bar means a follow call is already running, so repeated taps are ignored
     * until setProgressVisible hides it again.
     */
    private fun onFollowButtonClick() {
        val targetUserId = encryptedUserId ?: return
        if (findViewById<ProgressBar>(R.id.progress_loading)!!.visibility != View.VISIBLE) {
            showProgress(true)
            EverHubShareTracker.trackShitangSocial(
                    if (isFollowing) "click_button_unfollow" else "click_button_follow",
                    "nullfan", userId
            )
            // The current isFollowing value is passed in, so the same button serves both follow
            // and unfollow.
            EverHubFollowManager.followUser(
                    targetUserId,
                    isFollowing,
                    true,
                    EverHubFollowStatusCallback(this)
            )
        }
    }

    /**
     * The progress bar and the invite label are shown in opposite states, so the label disappears
     * while the call is pending.
     */
    private fun showProgress(show: Boolean) {
        findViewById<ProgressBar>(R.id.progress_loading)!!.visibility =
                if (show) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_invite)!!.visibility = if (show) View.GONE else View.VISIBLE
    }

    companion object {

        private const val PAGE_TYPE_ME_FOLLOW = 1
        private const val PAGE_TYPE_ME_FOLLOW_OTHER = 2
        private const val PAGE_TYPE_OTHER_FOLLOW_OTHER = 3
        private const val PAGE_TYPE_OTHER_FOLLOW = 4

        /**
         * These forwarders give code outside the class access to private state and steps;
         * setLoading and setFollowing write fields directly without any UI update.
         */
        internal fun setLoading(activity: EverHubFollowActivity, loading: Boolean) { activity.isLoading = loading }
        internal fun handleFollowList(activity: EverHubFollowActivity, model: EverHubFollowListResponse) = activity.handleFollowList(model)
        internal fun showError(activity: EverHubFollowActivity) = activity.showError()
        @JvmStatic fun refreshList(activity: EverHubFollowActivity) = activity.refreshList()
        @JvmStatic fun onShareClick(activity: EverHubFollowActivity) = activity.onShareClick()
        @JvmStatic fun onFollowButtonClick(activity: EverHubFollowActivity) = activity.onFollowButtonClick()
        internal fun setFollowing(activity: EverHubFollowActivity, following: Boolean) { activity.isFollowing = following }
        internal fun setProgressVisible(activity: EverHubFollowActivity, visible: Boolean) = activity.showProgress(visible)

        /**
         * A null context launches nothing. block runs after the page type and user id are stored,
         * so it can add or overwrite extras.
         */
        private fun startActivityWithParams(
                context: Context?,
                @IntRange(from = 1, to = 4) type: Int,
                userId: String?,
                block: (Intent) -> Unit
        ) {
            context?.let {
                it.startActivity(applyParams(it, type, userId, block))
            }
        }

        private fun applyParams(
                context: Context,
                @IntRange(from = 1, to = 4) type: Int,
                userId: String?,
                block: (Intent) -> Unit
        ): Intent {
            return Intent(context, EverHubFollowActivity::class.java).apply {
                this.putExtra("page_type", type)
                this.putExtra("user_id", userId)
                block(this)
            }
        }

        /**
         * Types 2 and 4 require encryptedUserId and throw IllegalArgumentException without it. For
         * other types it is stored when given but never sent with the request.
         */
        fun startFollowPage(
                context: Context?,
                type: Int, userId: String, encryptedUserId: String?
        ) {
            if (needsUserId(type) && encryptedUserId == null) {
                throw IllegalArgumentException("when look others follow page , encryptedUserId  is required ")
            }
            startActivityWithParams(
                    context,
                    type,
                    userId
            ) { intent ->
                encryptedUserId?.let {
                    intent.putExtra("encrypt_user_id", it)
                }
            }
        }

        /**
         * The user id always comes from the signed-in account, so this launch shows the current
         * user's own list.
         */
        fun startSharePage(
                context: Context?, type: Int, shareInfo: ShareInfo?,
                shareUserInfo: EverHubShareUserInfo?
        ) {
            startActivityWithParams(
                    context,
                    type,
                    AppLocator.accountManager().account.userId.toString()
            ) { intent ->
                shareInfo?.let {
                    // The bitmap moves from ShareInfo to the intent through ShareBitmapHelper and
                    // is cleared on the object. Only the bitmap-free ShareInfo is stored as a
                    // Serializable extra, and getShareBitmap reads the bitmap back from the
                    // intent.
                    if (it.bmp != null) {
                        with(ShareBitmapHelper) { intent.addBitmap(it.bmp) }
                        it.bmp = null
                    }
                    intent.putExtra("share_info", it)
                }
                shareUserInfo?.let {
                    intent.putExtra("share_user_model", it)
                }
            }
        }

        /**
         * Returns true for types 2 and 4. These are the same types that send encryptedUserId and
         * are tagged "other" in tracking.
         */
        fun needsUserId(pageType: Int): Boolean {
            return pageType == PAGE_TYPE_OTHER_FOLLOW || pageType == PAGE_TYPE_ME_FOLLOW_OTHER
        }

    }

}
