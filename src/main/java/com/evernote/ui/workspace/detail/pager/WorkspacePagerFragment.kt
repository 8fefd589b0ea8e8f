/*
 * Hosts a workspace screen made of a two-tab pager, an empty-state view that is inflated on
 * demand, and a create-note control. The screen's intent comes in through extraIntent before
 * onCreate, is saved under EXTRA_INTENT across recreation, and supplies the title. onViewCreated
 * needs a non-null currentIntent, and it builds the adapter and the views. Menu, key, dialog and
 * intent callbacks that touch workspacePagerAdapter therefore depend on onViewCreated having run.
 * Each of these callbacks forwards to the detail fragment when the adapter finds one, and
 * otherwise falls back to a default.
 */
package com.evernote.ui.workspace.detail.pager

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import app.util.isLandscape
import com.evernote.AppPrefs as Pref
import com.evernote.ui.CustomViewPager
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.skittles.SkittleController
import com.evernote.util.TabletDetector
import com.google.android.material.tabs.TabLayout
import com.obnevio.common.views.CreateNoteView
import com.obnevio.voicenote.R

class WorkspacePagerFragment : EvernoteFragment() {
    override fun getDialogId(): Int = 5625

    /** The intent that opened the screen, handed over by the activity before onCreate. */
    var extraIntent: Intent?
        get() = pendingIntent
        set(value) {
            pendingIntent = value
        }

    override fun getFragmentName() = "WorkspacePagerFragment"

    /**
     * Offers only the detail page's menu; 0 is returned while no detail fragment is found. Called
     * before onViewCreated, the lateinit adapter read throws.
     */
    override fun getMenuResId(): Int =
            if (workspacePagerAdapter.workspaceDetailFragment != null) {
                R.menu.workspace_detail_menu
            } else {
                0
            }

    /**
     * The detail fragment sees the intent before the base class does, and false is returned
     * whatever either of them does.
     */
    override fun postIntentUpdate(intent: Intent): Boolean {
        workspacePagerAdapter.workspaceDetailFragment?.postIntentUpdate(intent)

        super.postIntentUpdate(intent)
        return false
    }

    /**
     * A null result from a missing detail fragment counts as not handled.
     */
    override fun handleExternalIntent(c: Context, i: Intent): Boolean {
        val handled = workspacePagerAdapter.workspaceDetailFragment?.handleExternalIntent(c, i)

        return handled ?: false
    }

    override fun isSyncEnabled() = true

    /**
     * The base class builds the dialog only when the detail fragment is missing or gives back
     * null.
     */
    override fun buildDialog(id: Int): Dialog {
        return workspacePagerAdapter.workspaceDetailFragment?.buildDialog(id)
                ?: super.buildDialog(id)
    }

    /**
     * Keys are handled in priority order. An open create-note menu is closed first, then a visible
     * quick bar is hidden, and each of these consumes the event. Otherwise the detail fragment
     * receives the key, its result is not used, and false is returned.
     */
    override fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        if (createNoteView.isMenuVisible()) {
            createNoteView.hideCreateNoteMenu()

            return true
        }

        if (createNoteView.isQuickBarVisible()) {
            createNoteView.hideQuickBar()

            return true
        }

        workspacePagerAdapter.workspaceDetailFragment?.onKeyEvent(keyCode, event)

        return false
    }

    override fun onPrepareMenu(menu: Menu) {
        workspacePagerAdapter.workspaceDetailFragment?.onPrepareOptionsMenu(menu)
    }

    /**
     * The isInitialized check keeps this callback from throwing if it arrives before onViewCreated
     * has set the adapter.
     */
    override fun onSkittleShown(skittles: SkittleController) {
        if (::workspacePagerAdapter.isInitialized) {
            workspacePagerAdapter.workspaceDetailFragment
        }
    }

    /**
     * Only on phones, and only while the empty view is showing, this hides the empty-state image
     * in landscape and shows it again in other orientations. This matches what showEmptyState does
     * when it sets up the view.
     */
    override fun onConfigurationChanged(configuration: Configuration) {
        emptyView?.let { emptyView ->
            if (emptyView.visibility == VISIBLE && TabletDetector.isTablet().not()) {
                val image = emptyView.findViewById<ImageView>(R.id.space_empty_state_image)!!

                if (configuration.orientation == ORIENTATION_LANDSCAPE) {
                    image.visibility = GONE
                } else {
                    image.visibility = VISIBLE
                }
            }
        }

        super.onConfigurationChanged(configuration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An intent given through extraIntent takes precedence; the saved one is read back only
        // when none was set, as after the system recreates the fragment.
        if (pendingIntent == null && savedInstanceState != null) {
            pendingIntent = savedInstanceState.getParcelable("EXTRA_INTENT")
        }

        // The title stays null when there is no intent or no EXTRA_WORKSPACE_NAME extra.
        title = pendingIntent?.run { this.extras?.getString("EXTRA_WORKSPACE_NAME") }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.workspace_detail_pager, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The detail fragment gets the first chance; a missing fragment counts as unhandled, and
        // then the base class is tried.
        return (workspacePagerAdapter.workspaceDetailFragment?.onOptionsItemSelected(item) ?: false)
                || super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stored so that onCreate can restore it when no new intent is supplied; null is stored if
        // no intent was ever given.
        outState.putParcelable("EXTRA_INTENT", pendingIntent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter cannot be built without an intent, so a missing one fails here before any
        // view is wired.
        val intent = currentIntent
                ?: throw IllegalStateException("Intent in ${WorkspacePagerFragment::class.java.simpleName} is NULL")

        workspacePagerAdapter = WorkspacePagerAdapter(
                childFragmentManager,
                intent
        )

        workspaceViewPager = view.findViewById<CustomViewPager>(R.id.workspace_view_pager)!!.apply {
            adapter = workspacePagerAdapter
            setEnabledSwipe(false)
        }

        // setupWithViewPager takes the tab labels from the adapter's getPageTitle and keeps the
        // selected tab and the current page in step.
        workspaceTabs = view.findViewById<TabLayout>(R.id.workspace_tabs)!!.apply {
            setupWithViewPager(workspaceViewPager)
        }

        // The stub is kept uninflated, so the empty view is built only when showEmptyState first
        // needs it.
        emptyViewStub = view.findViewById<ViewStub>(R.id.empty_view)!!
        createNoteView = view.findViewById<CreateNoteView>(R.id.create_note_view)!!.apply {
            setIsBusiness(account.isBusinessAccount())
            // The notebook guid is read from the detail page on every request, and an empty string
            // is returned when that page is not found.
            setCallback(object : CreateNoteView.NotebookGuidProvider {
                override fun getNotebookGuid(): String {
                    return workspacePagerAdapter.workspaceDetailFragment?.getNotebookGuid() ?: ""
                }
            })
        }
    }

    /**
     * Switches between the empty state and the pager. When showing the empty state, the view's
     * texts depend on the access level and its image depends on the theme. On phones in landscape
     * the image is also hidden.
     */
    fun showEmptyState(show: Boolean, hasViewOnlyPermissions: Boolean) {
        if (show) {
            // A ViewStub can be inflated only once, so the first inflation is cached in emptyView
            // and reused on later calls.
            val emptyView = emptyView ?: run {
                emptyViewStub.inflate().also {
                    emptyView = it
                }
            }

            val titleTxt = emptyView.findViewById<TextView>(R.id.title)!!
            val description = emptyView.findViewById<TextView>(R.id.description)!!

            if (hasViewOnlyPermissions) {
                titleTxt.setText(R.string.workspace_is_empty_title_view_access)
                description.setText(R.string.workspace_is_empty_desc_view_access)
            } else {
                titleTxt.setText(R.string.workspace_is_empty_title_edit_access)
                description.setText(R.string.workspace_is_empty_desc_edit_access)
            }

            val spaceImage = emptyView.findViewById<ImageView>(R.id.space_empty_state_image)!!
            spaceImage.setImageResource(if (Pref.useDarkTheme.value) R.drawable.vd_empty_space_image_dark else R.drawable.vd_empty_space_image_light)

            // Same rule as onConfigurationChanged: on a phone in landscape the image is hidden.
            if (TabletDetector.isTablet().not()) {
                if (mActivity?.let { it.isLandscape } == true) {
                    spaceImage.visibility = GONE
                }
            }
        }

        // Runs for both values of show. If show is false and nothing has been inflated yet, the
        // null-aware call does nothing, and only the pager and tabs are made visible.
        emptyView?.visibility = if (show) VISIBLE else GONE
        // INVISIBLE keeps the pager's layout space while the empty view covers it.
        workspaceViewPager?.visibility = if (show) View.INVISIBLE else VISIBLE
        workspaceTabs?.visibility = if (show) GONE else VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Stays null until showEmptyState first inflates the stub.
     */
    private var emptyView: View? = null
    private var workspaceTabs: TabLayout? = null
    private lateinit var emptyViewStub: ViewStub
    private var workspaceViewPager: CustomViewPager? = null
    /**
     * Set in onViewCreated and read by most callbacks; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var workspacePagerAdapter: WorkspacePagerAdapter
    private lateinit var createNoteView: CreateNoteView
}
