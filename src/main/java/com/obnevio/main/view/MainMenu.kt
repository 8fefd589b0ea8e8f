/*
 * Home quick-note menu: a grid of skittle items with a horizontal scroll indicator. Every
 * constructor calls initView, which inflates the layout, computes a width from the shorter screen
 * side, and wires the adapter, grid manager and scroll listener. setData then picks the grid shape
 * from the item count and toggles the indicator. getItemClicks exposes the adapter's item clicks.
 */
package com.obnevio.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.skittles.QuickNoteSkittle
import com.obnevio.voicenote.R
import io.reactivex.subjects.PublishSubject
import com.evernote.util.CommonUtils
import kotlin.math.max
import kotlin.math.min

class MainMenu : LinearLayoutCompat {

    /**
     * Both are set in initView, which each constructor runs, so the public methods can use them
     * right after construction.
     */
    private lateinit var menuAdapter: MainTabMenuAdapter
    private lateinit var layoutManager: GridLayoutManager

    fun getItemClicks(): PublishSubject<Pair<View, QuickNoteSkittle?>> {
        return menuAdapter.getClickSubjectField()
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        initView()
    }

    fun scrollToStart() {
        layoutManager.scrollToPosition(0)
    }

    fun setData(data: List<QuickNoteSkittle>, menuWidth: Int) {
        // Up to 8 items form a 4-column vertical grid. More form a 2-row strip that scrolls
        // sideways, which is the shape the adapter's reordering of the first 8 items expects.
        if (data.size <= 8) {
            layoutManager.spanCount = 4
            layoutManager.orientation = RecyclerView.VERTICAL
        } else {
            layoutManager.spanCount = 2
            layoutManager.orientation = RecyclerView.HORIZONTAL
        }
        menuAdapter.items = data
        // A non-positive width keeps the one from initView. Only holders created afterwards pick
        // up a new width, because onCreateViewHolder applies it.
        if (menuWidth > 0) {
            menuAdapter.setMenuWidth(menuWidth)
        }
        findViewById<FrameLayout>(R.id.progress)!!.visibility =
            if (menuAdapter.itemCount > 8) View.VISIBLE else View.GONE
    }

    private fun initView() {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_mian_menu, this)

        //设置宽度为固定值
        val dm = context.resources.displayMetrics
        // Uses the shorter screen side so the menu width is the same in portrait and landscape;
        // e.g. a 1080 by 2340 px screen gives 1080 px minus 37 dp in pixels.
        val dpWidth = min(dm.widthPixels, dm.heightPixels)

        val menuWidth = dpWidth - CommonUtils.dpToPx(context, 37f)

        menuAdapter = MainTabMenuAdapter(menuWidth)
        findViewById<RecyclerView>(R.id.recycler_view)!!.apply {
            adapter = menuAdapter
            // Starts as a 2-row horizontal grid until setData chooses the shape.
            layoutManager = GridLayoutManager(context, 2).apply {
                orientation = RecyclerView.HORIZONTAL
            }.also {
                this@MainMenu.layoutManager = it
            }
        }
        findViewById<RecyclerView>(R.id.recycler_view)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val extent = recyclerView.computeHorizontalScrollExtent()
                val range = recyclerView.computeHorizontalScrollRange()
                // Indicator visibility is rechecked on every scroll with the same more-than-8 rule
                // as setData.
                if (menuAdapter.itemCount > 8) {
                    findViewById<FrameLayout>(R.id.progress)!!.visibility =
                            View.VISIBLE
                } else {
                    findViewById<FrameLayout>(R.id.progress)!!.visibility =
                            View.GONE
                }
                if (findViewById<FrameLayout>(R.id.progress)!!.visibility == View.VISIBLE) {
                    val offset = recyclerView.computeHorizontalScrollOffset()
                    val maxOffset = range - extent
                    // Fraction of the scroll done. For example, offset 150 with range 1000 and
                    // extent 700 gives 150/300 = 0.5, so a 60 px thumb in a 200 px track moves 70
                    // px.
                    var percent = offset.toFloat() / maxOffset
                    percent = max(0.0f, min(100.0f, percent))
                    val x = ((findViewById<FrameLayout>(R.id.progress)!!.width -
                            findViewById<CardView>(R.id.progress_bar)!!.width) * percent)
                    findViewById<CardView>(R.id.progress_bar)!!.translationX = x
                }
            }
        })
    }
}
