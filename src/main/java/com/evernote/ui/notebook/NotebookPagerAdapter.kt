package com.evernote.ui.notebook

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The pages of the notebook screen: one notebook list for the given page mode (all notebooks,
 * business notebooks, or the notebooks of the stack named [title]), sorted by [sortBy].
 */
class NotebookPagerAdapter(
        fm: FragmentManager,
        private val host: NotebookFragment,
        private val pageMode: Int,
        private val title: String?,
        private val sortBy: Int
) : FragmentPagerAdapter(fm) {

    private val pages = SparseArray<NotebookListPageFragment>()

    override fun getCount(): Int = 1

    override fun getItem(position: Int): Fragment = NotebookListPageFragment.newInstance(pageMode, title, sortBy)

    override fun getPageTitle(position: Int): CharSequence? = title

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        if (fragment is NotebookListPageFragment) {
            pages.put(position, fragment)
        }
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        pages.remove(position)
        super.destroyItem(container, position, item)
    }

    /** The page at [position] once the pager has made it, else null. */
    fun getPageFragment(position: Int): NotebookListPageFragment? = pages.get(position)
}
