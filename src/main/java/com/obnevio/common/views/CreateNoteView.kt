/*
 * A bottom-bar view with a slide-up menu of quick-note types, a button that opens a text note
 * directly, and a quick bar that links to note-type customization. Each constructor inflates the
 * layout and calls setupMenu, which sizes the menu, subscribes to its item clicks and wires every
 * listener. A picked item goes to onNoteTypeSelected, which either hands it to an external
 * listener or launches OCR or a prepared note intent, and then hides the menu. setupMenu runs
 * before any setter, so the menu buttons are built for an empty velviTraId. Later setter values
 * reach only the launched intents.
 */
package com.obnevio.common.views

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.AnimationUtil
import app.core.QuickNoteLauncher
import app.logging.tag.TagHolder
import app.ocr.OcrManager
import com.evernote.ui.QuickNoteConfigActivity
import com.evernote.ui.skittles.QuickNoteSkittle
import com.evernote.ui.skittles.SkittleController
import com.evernote.util.ActivityTracker
import com.evernote.util.AppLocator as Global
import com.obnevio.main.view.ElasticInterpolator
import com.obnevio.voicenote.R
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import kotlinx.android.synthetic.main.view_create_note.view.*
import org.jetbrains.anko.AnkoLogger
import com.evernote.util.CommonUtils

class CreateNoteView : RelativeLayout, View.OnClickListener, View.OnLongClickListener, AnkoLogger {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_create_note, this, true)
        setupMenu()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_create_note, this, true)
        setupMenu()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_create_note, this, true)
        setupMenu()
    }

    /**
     * Both ids are passed to prepareIntent and stay "" until their setters run.
     */
    private var velviTraId = ""
    private var velviTraNotebookId = ""
    /**
     * First choice for the NOTEBOOK_GUID extra in onNoteTypeSelected.
     */
    private var notebookGuid: String = ""
    /**
     * Holds the menu item-click subscription; setupMenu disposes any earlier one before
     * subscribing again.
     */
    private var disposable: Disposable? = null
    private var callback: NotebookGuidProvider? = null
    /**
     * When set, it takes over every menu selection and no note is launched.
     */
    private var itemClickListener: SkittleController.ItemClickListener? = null
    /**
     * Looked up in setupMenu, so it stays null until the layout is wired.
     */
    private var quickBarContainer: RelativeLayout? = null

    /**
     * 根据coSpaceId初始化界面元素
     */
    private fun setupMenu() {
        val buttons = QuickNoteLauncher.getButtonsForSpace(velviTraId)
        // Uses the shorter screen side, so the size is the same in portrait and landscape; on a
        // 1080x1920 screen the base is 1080, less 37dp for the data and 30dp for the width.
        menu_view.setData(buttons,  Math.min(context.resources.displayMetrics.widthPixels, context.resources.displayMetrics.heightPixels) - CommonUtils.dpToPx(context, 37f))
        val layoutParams = menu_view.layoutParams
        layoutParams.width = Math.min(context.resources.displayMetrics.widthPixels, context.resources.displayMetrics.heightPixels) - CommonUtils.dpToPx(context, 30f)
        menu_view.layoutParams = layoutParams
        disposable?.dispose()
        disposable = menu_view.getItemClicks().subscribe(
                Consumer { pair ->
                    pair as Pair<View, QuickNoteSkittle>
                    onNoteTypeSelected(pair.second, pair.first)
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        bg_view_crate_note_mask.setOnClickListener { hideCreateNoteMenu() }
        ic_view_crate_note_arrow_menu.setOnClickListener { showCreateNoteMenu() }
        // A long press on the menu arrow opens the quick bar through onLongClick.
        ic_view_crate_note_arrow_menu.setOnLongClickListener(this)
        ic_view_crate_note_arrow_menu_note.setOnClickListener {
            // The direct text-note button takes its notebook only from TagHolder, not from
            // notebookGuid or the callback. It closes the menu even when no intent is prepared.
            val i = QuickNoteLauncher.prepareIntent(context, Intent(), QuickNoteSkittle.TEXT, true, velviTraId, velviTraNotebookId)
            if (i != null) {
                if (!TextUtils.isEmpty(TagHolder.latestSelectNotebookGuid)) {
                    i.putExtra("NOTEBOOK_GUID", TagHolder.latestSelectNotebookGuid)
                }
                Global.accountManager().putAccountToIntent(i, Global.defaultAccount())
                ActivityTracker.startActivityWithAnimation(context, i, ic_view_crate_note_arrow_menu_note)
            }
            hideCreateNoteMenu()
        }
        quickBarContainer = findViewById(R.id.qbcl_container)
        // The !! calls mean the layout must contain these three ids, or construction throws.
        quickBarContainer!!.setOnClickListener(this)
        findViewById<TextView>(R.id.qbcl_customize)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.qbcl_not_now)!!.setOnClickListener(this)
    }

    fun hideCreateNoteMenu() {
        // The parent is set GONE before the slide-out starts, and isMenuVisible reads false from
        // this point. The mask fades only if it is visible, and the two arrow buttons swap.
        bg_view_crate_note_parent.visibility = View.GONE
        bg_view_crate_note_parent.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom_maintab))
        fadeOutViews(bg_view_crate_note_mask)
        ic_view_crate_note_arrow_menu_note.visibility = View.GONE
        ic_view_crate_note_arrow_menu.visibility = View.VISIBLE
    }

    fun hideQuickBar() {
        quickBarContainer?.let { fadeOutViews(it) }
    }

    /**
     * 底部导航-新建笔记菜单，显示或隐藏的标志
     */
    fun isMenuVisible(): Boolean {
        // Reads the parent's visibility, which the show and hide methods set at once, even while
        // an animation plays.
        return bg_view_crate_note_parent.visibility == View.VISIBLE
    }

    fun isQuickBarVisible(): Boolean {
        return quickBarContainer != null && quickBarContainer!!.visibility == View.VISIBLE
    }

    fun onNoteTypeSelected(noteType: QuickNoteSkittle, menuItem: View) {
        // An item click listener, when set, handles the selection instead of the default note creation
        itemClickListener?.let {
            // The external listener gets the view and type, the menu closes, and the early return
            // skips both the OCR and the intent paths.
            it.onItemClick(menuItem, noteType)
            hideCreateNoteMenu()
            return
        }

        if (noteType == QuickNoteSkittle.OCR) {
            // Walks the ContextWrapper chain to the hosting Activity, which OCR needs; a view
            // always sits in one.
            var activity: Activity? = null
            var context = getContext()
            while (context is ContextWrapper) {
                if (context is Activity) {
                    activity = context
                    break
                }
                // Unwraps one ContextWrapper layer at a time; if no Activity turns up, activity
                // stays null and the !! below throws.
                context = context.getBaseContext()
            }
            OcrManager.getInstance().startOcr(activity!!, "", "")
        } else {
            val i = QuickNoteLauncher.prepareIntent(getContext(), Intent(), noteType, true, velviTraId, velviTraNotebookId)
            if (i != null) {
                // Priority order: the field, then TagHolder's latest selection, then the callback.
                // For example, with the field "" and TagHolder holding a guid, TagHolder's guid is
                // used. If all three are empty, no extra is added.
                if (!TextUtils.isEmpty(notebookGuid)) {
                    i.putExtra("NOTEBOOK_GUID", notebookGuid)
                } else if (!TextUtils.isEmpty(TagHolder.latestSelectNotebookGuid)) {
                    i.putExtra("NOTEBOOK_GUID", TagHolder.latestSelectNotebookGuid)
                } else if (callback != null && !TextUtils.isEmpty(callback?.getNotebookGuid())) {
                    i.putExtra("NOTEBOOK_GUID", callback?.getNotebookGuid())
                }
                Global.accountManager().putAccountToIntent(i, Global.defaultAccount())
                ActivityTracker.startActivityWithAnimation(getContext(), i, menuItem)
            }
        }
        // The menu closes on both branches, including when prepareIntent returns null.
        hideCreateNoteMenu()
    }

    fun showCreateNoteMenu() {
        bg_view_crate_note_parent.visibility = View.VISIBLE
        val slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom_maintab)
        // fillAfter keeps the slid-in position once the 300 ms elastic animation ends;
        // clearAnimationOnEnd then releases the animation from the view.
        slideInAnimation.fillAfter = true
        slideInAnimation.setDuration(300)
        slideInAnimation.setInterpolator(ElasticInterpolator(1f))
        bg_view_crate_note_parent.startAnimation(slideInAnimation)
        AnimationUtil.clearAnimationOnEnd(bg_view_crate_note_parent)
        fadeInViews(bg_view_crate_note_mask)
        ic_view_crate_note_arrow_menu_note.visibility = View.VISIBLE
        ic_view_crate_note_arrow_menu.visibility = View.GONE
        // Each opening starts the list from its first item.
        menu_view.scrollToStart()
    }

    override fun onClick(v: View?) {
        // Tapping the quick bar itself or "not now" only hides it; customize also opens
        // QuickNoteConfigActivity.
        when (v?.id) {
            R.id.qbcl_not_now -> hideQuickBar()
            R.id.qbcl_container -> hideQuickBar()
            R.id.qbcl_customize -> {
                hideQuickBar()
                context.startActivity(Intent(context, QuickNoteConfigActivity::class.java))
            }
        }
    }

    override fun onLongClick(v: View?): Boolean {
        if (v?.id == R.id.ic_view_crate_note_arrow_menu) {
            quickBarContainer?.let { fadeInViews(it) }
        }
        // Returning true consumes every long press, so no click follows it.
        return true
    }

    fun setBackgroundAnimationHidden(animationHidden: Boolean) {}


    /**
     * Acts only on VISIBLE views, setting them GONE at once while the fade plays; views that are
     * already hidden get no animation.
     */
    private fun fadeOutViews(vararg views: View) {
        for (v in views) {
            if (v.visibility == View.VISIBLE) {
                val fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_maintab)
                v.startAnimation(fadeOutAnimation)
                v.visibility = View.GONE
                AnimationUtil.clearAnimationOnEnd(v)
            }
        }
    }

    private fun fadeInViews(vararg views: View) {
        for (v in views) {
            // Only GONE views fade in; an INVISIBLE view is left as it is.
            if (v.visibility == View.GONE) {
                val fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_maintab)
                v.startAnimation(fadeInAnimation)
                v.visibility = View.VISIBLE
                AnimationUtil.clearAnimationOnEnd(v)
            }
        }
    }

    /**
     * 记事本guid
     */
    fun setCallback(c: NotebookGuidProvider) {
         // Consulted last, after notebookGuid and TagHolder, and only when both are empty.
         callback = c
    }

    fun setVelviTraId(velviTraId: String?) {
        // A null id is stored as "".
        this.velviTraId = velviTraId ?: ""
    }

    fun setVelviTraNotebookId(s: String) {
        this.velviTraNotebookId = s
    }

    fun setDisposable(disposable: Disposable?) {
        this.disposable = disposable
    }

    fun setIsBusiness(business: Boolean) {}

    fun setItemClickListener(listener: SkittleController.ItemClickListener) {
        this.itemClickListener = listener
    }

    fun setNotebookGuid(s: String) {
        notebookGuid = s
    }

    /**
     * Supplies the last-resort notebook guid for new notes; a null or empty result adds no extra.
     */
    interface NotebookGuidProvider {
        fun getNotebookGuid(): String?
    }
}
