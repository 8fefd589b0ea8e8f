/*
 * Drives the main screen's bottom tabs. initTabs binds four item views and their selection markers
 * by index, wires the menu and new-note buttons to MainTabClickListener, then selects tab 0.
 * selectTab tries the mutex without waiting, restyles the tabs that TabIconSubscriber emits, and
 * hands the rest to TabSwitchTask. Feed-tab and popup drawables are set from outside; each setter
 * stores the drawable and redraws only what is on screen. The landscape flag picks which
 * container, text view, popup icon and menu parent are used.
 */
package com.obnevio.main.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.evernote.client.AbstractAccount
import com.obnevio.main.activity.MainFragmentProvider
import com.obnevio.voicenote.R
import io.reactivex.Observable
import kotlinx.coroutines.sync.Mutex
import org.jetbrains.anko.AnkoLogger

/**
 * The main screen's tab bar: four tabs (home, search, discovery or shortcuts, mine), the quick-note
 * menu and the discovery popup. Its child views come from the layout that holds it; a tab switch
 * runs through TabSwitchTask under the tab lock, which the task's callbacks release.
 */
class MainTabView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle), AnkoLogger {

    /**
     * Must be set through setIMain before getFragmentProvider is called, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragmentProvider: MainFragmentProvider

    /**
     * Shared with the switch machinery through getTabLock; while it is held, selectTab returns at
     * once.
     */
    private val tabLock = Mutex()
    /**
     * Changed only by updateSelectedTab; selectTab does not set it, so it keeps the old index
     * until that call.
     */
    private var currentTab = 0
    /**
     * True from handleMenuClick opening a menu parent until hideMenu; it decides whether the next
     * menu click opens or closes.
     */
    private var expanded = false
    /**
     * Set by setLandscapeModel and setPortraitModel; it chooses the text view id, the popup icon
     * and which menu parent opens.
     */
    private var landscape = false

    /**
     * Slots 0 to 3 map to maintab_p0 to maintab_p3; they stay null until initTabs, and also if the
     * layout lacks the id.
     */
    private val tabItemViews = arrayOfNulls<View>(4)
    private val tabSelectedViews = arrayOfNulls<View>(4)
    private val tabItemDrawableFocused = arrayOfNulls<Drawable>(4)
    private val tabItemDrawableUnFocus = arrayOfNulls<Drawable>(4)
    /**
     * Resource ids in the same index order as tabItemViews: home, search, shortcut, mine.
     */
    private val tabItemDrawableIntFocused = intArrayOf(
        R.drawable.redesign_ic_home_checked, R.drawable.redesign_ic_search_checked,
        R.drawable.redesign_ic_shortcut_checked, R.drawable.redesign_ic_mine_checked
    )
    private val tabItemDrawableIntUnFocus = intArrayOf(
        R.drawable.redesign_ic_home_unchecked, R.drawable.redesign_ic_search_unchecked,
        R.drawable.redesign_ic_shortcut_unchecked, R.drawable.redesign_ic_mine_unchecked
    )
    /**
     * Replacement icons for the feed tab; null means none, and showDefaultEntranceIcon clears
     * both.
     */
    private var feedTabDrawableFocused: Drawable? = null
    private var feedTabDrawableUnFocus: Drawable? = null
    private var portraitPopupIcon: Drawable? = null
    private var landscapePopupIcon: Drawable? = null
    /**
     * Records that the popup was requested even while it is hidden for lack of an icon, so a later
     * icon setter or refreshLayout can show it.
     */
    private var popupShown = false
    private val cachedViews = SparseArray<View>()

    fun setIMain(provider: MainFragmentProvider) {
        fragmentProvider = provider
    }

    fun getFragmentProvider(): MainFragmentProvider = fragmentProvider

    fun getTabLock(): Mutex = tabLock

    /**
     * The feed tab is fixed at index 2, the slot whose icon ids are the shortcut ones.
     */
    fun getFeedTabPosition(): Int = 2

    fun getFeedTabDrawableFocused(): Drawable? = feedTabDrawableFocused

    fun getFeedTabDrawableUnFocus(): Drawable? = feedTabDrawableUnFocus

    fun getTabItemDrawableFocused(): Array<Drawable?> = tabItemDrawableFocused

    fun getTabItemDrawableUnFocus(): Array<Drawable?> = tabItemDrawableUnFocus

    fun getTabItemDrawableIntFocused(): IntArray = tabItemDrawableIntFocused

    fun getTabItemDrawableIntUnFocus(): IntArray = tabItemDrawableIntUnFocus

    fun getTabItemViews(): Array<View?> = tabItemViews

    fun getTabSelectedViews(): Array<View?> = tabSelectedViews

    /** The new-note buttons write into the default space and notebook. */
    fun getNewNoteSource(): String? = null

    fun getNewNoteTarget(): String? = null

    /** Looks a child up once and keeps it, as the click listener asks for the same buttons again. */
    fun findCachedViewById(id: Int): View? {
        // A view that is not found is not stored, so it is searched again on each call; a found
        // view is kept from then on.
        return cachedViews.get(id) ?: findViewById<View>(id)?.also { cachedViews.put(id, it) }
    }

    /** Binds the tab items and buttons, then selects the first tab. */
    fun initTabs() {
        val itemIds = intArrayOf(R.id.maintab_p0, R.id.maintab_p1, R.id.maintab_p2, R.id.maintab_p3)
        val selectedIds = intArrayOf(
            R.id.maintab_p0_selected, R.id.maintab_p1_selected, R.id.maintab_p2_selected, R.id.maintab_p3_selected
        )
        // Each iteration has its own i, so each item's listener selects its own index.
        for (i in 0 until 4) {
            tabItemViews[i] = findViewById(itemIds[i])
            tabSelectedViews[i] = findViewById(selectedIds[i])
            tabItemViews[i]?.setOnClickListener { selectTab(i) }
        }
        // Codes passed to MainTabClickListener: 0 for the menu button, 4 and 5 for the left and
        // main new-note buttons.
        findCachedViewById(R.id.maintab_menu)?.setOnClickListener(MainTabClickListener(0, this))
        findCachedViewById(R.id.maintab_menu_new_note_left)?.setOnClickListener(MainTabClickListener(4, this))
        findCachedViewById(R.id.maintab_menu_new_note)?.setOnClickListener(MainTabClickListener(5, this))
        // Comes last because the restyle step in selectTab indexes the item arrays filled above.
        selectTab(0)
    }

    /**
     * Nothing runs until subscription; each subscriber runs the same source object built for this
     * view and index.
     */
    fun createTabIconObservable(index: Int): Observable<Drawable> =
        Observable.create(TabFocusedDrawableSource<Drawable>(this, true, index))

    /** Gives every other tab its unselected look, then switches to index; a switch in progress wins. */
    fun selectTab(index: Int) {
        // tryLock does not suspend: if the mutex is held, the tap is dropped, not queued.
        if (!tabLock.tryLock()) {
            return
        }
        Observable.create(TabIconSubscriber<Pair<Int, Drawable>>(this, index, true)).subscribe { (i, d) ->
            val item = tabItemViews[i]
            // An item that is itself a TextView is styled directly; otherwise its text child is
            // found by the id for the current orientation.
            val tv = if (item is TextView) item else item?.findViewById<TextView>(
                if (landscape) R.id.maintab_p2_land_tv else R.id.maintab_p2_tv
            )
            tv?.setCompoundDrawables(null, d, null, null)
            tv?.setTextColor(Color.GRAY)
            tabSelectedViews[i]?.visibility = View.INVISIBLE
        }
        TabSwitchTask(this, index).run()
    }

    fun updateSelectedTab(index: Int) {
        currentTab = index
    }

    /**
     * Both index getters read the same field; no separate pending index exists.
     */
    fun selectedTabIndex(): Int = currentTab

    fun currentTabIndex(): Int = currentTab

    fun showDefaultEntranceIcon() {
        feedTabDrawableFocused = null
        feedTabDrawableUnFocus = null
        refreshFeedTab()
    }

    fun showFallbackIcon() {
        showDefaultEntranceIcon()
    }

    fun setSelectedEverhubNewIcon(drawable: Drawable) {
        // The bounds are required because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws with the drawable's existing bounds; the minimum size is used here.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        feedTabDrawableFocused = drawable
        refreshFeedTab()
    }

    fun setUnselectedEverhubNewIcon(drawable: Drawable) {
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        feedTabDrawableUnFocus = drawable
        refreshFeedTab()
    }

    /** Redraws the feed tab's icon in its current state through the same sources as a switch. */
    private fun refreshFeedTab() {
        val feed = getFeedTabPosition()
        // Before initTabs there is no item view to draw into.
        if (tabItemViews[feed] == null) {
            return
        }
        val item = tabItemViews[feed]
        val tv = if (item is TextView) item else item?.findViewById<TextView>(
            if (landscape) R.id.maintab_p2_land_tv else R.id.maintab_p2_tv
        )
        // When the feed tab is selected, it takes the focused source's drawable; otherwise the
        // current tab's restyle stream is filtered to the feed's pair, e.g. with currentTab 0 only
        // the pair whose first is 2 is used.
        val source = if (currentTab == feed) {
            Observable.create(TabFocusedDrawableSource<Drawable>(this, true, feed))
        } else {
            Observable.create(TabIconSubscriber<Pair<Int, Drawable>>(this, currentTab, true))
                .filter { it.first == feed }.map { it.second }
        }
        source.subscribe { d -> tv?.setCompoundDrawables(null, d, null, null) }
    }

    fun setPortraitPopupIcon(drawable: Drawable) {
        portraitPopupIcon = drawable
        if (popupShown) showPopup()
    }

    fun setLandscapePopupIcon(drawable: Drawable) {
        landscapePopupIcon = drawable
        if (popupShown) showPopup()
    }

    /** Shows the discovery popup with the icon of the current orientation, if that icon has loaded. */
    fun showPopup() {
        popupShown = true
        // The as ImageView? cast throws for a view of another type with this id; a missing view
        // just returns, with popupShown still set.
        val popup = findCachedViewById(R.id.maintab_popup) as ImageView? ?: return
        val icon = if (landscape) landscapePopupIcon else portraitPopupIcon
        popup.setImageDrawable(icon)
        // Without an icon for the current orientation, the popup stays gone instead of showing an
        // empty image.
        popup.visibility = if (icon != null) View.VISIBLE else View.GONE
    }

    fun hidePopup() {
        popupShown = false
        findCachedViewById(R.id.maintab_popup)?.visibility = View.GONE
    }

    fun setLandscapeModel() {
        landscape = true
        // The two containers exclude each other; the popup's icon is not switched here, only by a
        // later showPopup or refreshLayout.
        findCachedViewById(R.id.maintab_container_land)?.visibility = View.VISIBLE
        findCachedViewById(R.id.maintab_container)?.visibility = View.GONE
    }

    fun setPortraitModel() {
        landscape = false
        findCachedViewById(R.id.maintab_container_land)?.visibility = View.GONE
        findCachedViewById(R.id.maintab_container)?.visibility = View.VISIBLE
    }

    fun refreshLayout() {
        // Re-runs showPopup so the popup picks the icon of the orientation just set.
        if (popupShown) showPopup()
        requestLayout()
    }

    /**
     * The account is not read; a change closes the menu and asks for tab 0, which is dropped if a
     * switch holds the lock.
     */
    fun onAccountChanged(account: AbstractAccount) {
        hideMenu()
        selectTab(0)
    }

    /** The menu button opens the quick-note menu, on the left in landscape; a second click closes it. */
    fun handleMenuClick() {
        if (expanded) {
            hideMenu()
            return
        }
        // If the parent for the current orientation is missing, nothing changes and expanded stays
        // false.
        val parent = findCachedViewById(
            if (landscape) R.id.maintab_menu_container_left_parent else R.id.maintab_menu_container_parent
        ) ?: return
        parent.visibility = View.VISIBLE
        expanded = true
    }

    fun handleNewNoteClick() {
        hideMenu()
    }

    fun hideMenu() {
        // Both parents are hidden whatever the orientation, so a menu opened before a rotation
        // closes too.
        findCachedViewById(R.id.maintab_menu_container_parent)?.visibility = View.GONE
        findCachedViewById(R.id.maintab_menu_container_left_parent)?.visibility = View.GONE
        expanded = false
    }

    fun isExpanded(): Boolean = expanded

    fun collapse() {
        hideMenu()
    }

    /** Back first closes the discovery popup when it shows. */
    fun dismissPrompt() {
        // Does nothing while the popup is not requested, so callers can call it on every back
        // press.
        if (popupShown) hidePopup()
    }
}
