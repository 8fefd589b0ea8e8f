/*
 * Routes a click on a main tab menu item by the fixed index given at construction. Indices 0 to 3
 * all call handleMenuClick on the owning view. Indices 4 and 5 first record a new-note click, then
 * build a quick-note intent from the view's new-note source and target. They attach a notebook and
 * the account read from a new-note image view, then start the activity animated from that same
 * view. thisRef must be a MainTabView for every handled index, or the cast throws
 * ClassCastException.
 */
package com.obnevio.main.view

import android.content.Intent
import android.view.View
import android.widget.ImageView
import app.core.QuickNoteLauncher
import com.evernote.util.ActivityTracker
import com.evernote.util.AppLocator
import com.evernote.util.ViewUtils
import com.obnevio.voicenote.R

class MainTabClickListener(
    private val index: Int,
    private val thisRef: Any
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The index only matters for 4 and 5; any value outside 0 to 5 throws
        // NullPointerException.
        when (index) {
            0 -> (thisRef as MainTabView).handleMenuClick()
            1 -> (thisRef as MainTabView).handleMenuClick()
            2 -> (thisRef as MainTabView).handleMenuClick()
            3 -> (thisRef as MainTabView).handleMenuClick()
            4 -> {
                (thisRef as MainTabView).let {
                    it.handleNewNoteClick()
                    // Takes the first entry of QuickNoteLauncher.getButtons(), so that list must
                    // not be empty when a new-note item is clicked.
                    val intent = QuickNoteLauncher.prepareIntent(
                        it.context,
                        Intent(),
                        QuickNoteLauncher.getButtons()[0],
                        true,
                        it.getNewNoteSource(),
                        it.getNewNoteTarget()
                    )
                    QuickNoteLauncher.attachNotebook(intent)
                    // The account and the animation origin both come from the left new-note view,
                    // and the cast fails if that cached view is not an ImageView.
                    AppLocator.accountManager().putAccountToIntent(intent, ViewUtils.getAccountFromView(it.findCachedViewById(
                        R.id.maintab_menu_new_note_left
                    ) as ImageView))
                    ActivityTracker.startActivityWithAnimation(
                        it.context, intent, it.findCachedViewById(
                            R.id.maintab_menu_new_note_left
                        ) as ImageView
                    )
                }
            }
            // Same steps as index 4, but the account and animation origin come from
            // maintab_menu_new_note.
            5 -> {
                (thisRef as MainTabView).let {
                    it.handleNewNoteClick()
                    val intent = QuickNoteLauncher.prepareIntent(
                        it.context,
                        Intent(),
                        QuickNoteLauncher.getButtons()[0],
                        true,
                        it.getNewNoteSource(),
                        it.getNewNoteTarget()
                    )
                    QuickNoteLauncher.attachNotebook(intent)
                    AppLocator.accountManager().putAccountToIntent(intent, ViewUtils.getAccountFromView(it.findCachedViewById(
                        R.id.maintab_menu_new_note
                    ) as ImageView))
                    ActivityTracker.startActivityWithAnimation(
                        it.context, intent, it.findCachedViewById(
                            R.id.maintab_menu_new_note
                        ) as ImageView
                    )
                }
            }
            else -> throw NullPointerException()
        }
    }


}
