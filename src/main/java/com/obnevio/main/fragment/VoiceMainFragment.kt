/*
 * Hosts a two-pane voice note screen in child fragments: a note list in one container and a detail
 * fragment in another. onViewCreated sizes the list column and attaches a list fragment, reusing
 * one already restored into the container. showDetail and clearDetail swap detail fragments in and
 * out, with detailFragment tracking the one last shown, and their transactions are committed
 * allowing state loss. External intents are forwarded to the list fragment.
 */
package com.obnevio.main.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.util.env.isAvailable
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.NoteListFragment
import com.evernote.ui.phone.ActivityRouter
import com.obnevio.voicenote.R
import com.evernote.util.CommonUtils

open class VoiceMainFragment: EvernoteFragment(){

    companion object{
        private val TAG = VoiceMainFragment::class.java.name
    }
    /**
     * Created lazily by ensureNoteListFragment or taken over from the container after restore, so
     * only one list instance is kept.
     */
    private var noteListFragment: NoteListFragment? = null
    /**
     * Last fragment passed to showDetail; it is hidden when another detail is shown and removed by
     * clearDetail.
     */
    private var detailFragment: Fragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_voice, container, false)
    }

    override fun onStart() {
        super.onStart()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreateView because updateListWidth finds the container
        // through view, which is only set once onCreateView has returned.
        updateListWidth()
        // The list fragment is added unless one is already in the container. commitAllowingStateLoss lets this run
        // after state is saved, at the cost of possibly losing it.
        val existingList = childFragmentManager.findFragmentById(R.id.fragment_container_note_list)
        if (existingList is NoteListFragment) {
            // Keeping the restored instance stops ensureNoteListFragment from building a second
            // list later.
            noteListFragment = existingList
        } else {
            childFragmentManager.beginTransaction().apply {
                add(R.id.fragment_container_note_list, ensureNoteListFragment())
                commitAllowingStateLoss()
            }
        }
    }

    private fun updateListWidth() {
        val context = requireActivity()
        // The list gets a 360 dp column when isAvailable(context) is true; otherwise it spans the
        // full width of its row.
        val width = if(isAvailable(context)) CommonUtils.dpToPx(context, 360f)else ViewGroup.LayoutParams.MATCH_PARENT
        val fragmentContainerNoteList = view?.findViewById<FrameLayout>(R.id.fragment_container_note_list)
        // Fresh LinearLayout params replace the old ones. The container must therefore sit in a
        // LinearLayout, and any margins or weight from the layout file are dropped.
        fragmentContainerNoteList?.layoutParams =
            LinearLayout.LayoutParams(
              width,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
    }

    private fun ensureNoteListFragment(): NoteListFragment {
        // The fragment is built once, but every call posts a new voice-main intent to it,
        // including calls from handleExternalIntent.
        if (noteListFragment == null) {
            noteListFragment = NoteListFragment()
        }
        val intent = ActivityRouter.createVoiceMainIntent2100(requireContext())
        noteListFragment?.postIntentUpdate(intent)
        return noteListFragment!!
    }

    override fun handleExternalIntent(context: Context, intent: Intent): Boolean {
       // The list fragment's own result is ignored, and this always reports false.
       ensureNoteListFragment().handleExternalIntent(context, intent)
        return false
    }
    /**
     * 清楚添加的fragment
     */
    fun clearDetail(){
        val activity = requireContext()
        // The list is widened back to full width only when isAvailable is true; otherwise its
        // width stays as updateListWidth set it.
        if(isAvailable(activity)){
            val fragmentContainerNoteList = view?.findViewById<FrameLayout>(R.id.fragment_container_note_list)
            fragmentContainerNoteList?.layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
        }
        childFragmentManager.beginTransaction().apply {
            // The tracked detail is removed only if it is added. Every NewNoteFragment child is
            // removed as well, even one that showDetail never tracked.
            detailFragment?.takeIf { it.isAdded }?.let { remove(it) }
            childFragmentManager.fragments.forEach {
                if(it is NewNoteFragment<*>){
                    remove(it)
                }
            }
            // Cleared in the same block so a later showDetail has no stale fragment to hide.
            detailFragment = null
            commitAllowingStateLoss()
        }
    }

    open fun showDetail(targetFragment: Fragment) {
        updateListWidth()
        childFragmentManager.beginTransaction().apply {
            // A new target replaces whatever sits in the detail container; an already added one is
            // just shown again. Either way the previous detail is hidden first. If target and
            // previous are the same added fragment, the hide followed by show leaves it visible.
            if (!targetFragment.isAdded) {
                detailFragment?.let(::hide)
                replace(R.id.fragment_container_note_detail, targetFragment)
            } else {
                detailFragment?.let(::hide)
                show(targetFragment)
            }
            detailFragment = targetFragment
            commitAllowingStateLoss()
        }
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun getFragmentName(): String {
        return "VoiceMainFragment"
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
